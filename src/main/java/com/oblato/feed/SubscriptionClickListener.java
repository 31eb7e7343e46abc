/*
 * Handles a tap on a subscription row in SourceCategoriesDetailsFragment. A logged-in user's
 * subscription is added at once; otherwise it is saved as the pending single add and a sign-in
 * dialog opens with a title and message for adding one source.
 */
package com.oblato.feed;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.oblato.DiggApplication;
import com.oblato.api.model.Subscription;
import com.oblato.auth.SignInDialogFragment;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

/*package*/ class SubscriptionClickListener implements AdapterView.OnItemClickListener {
    final SourceCategoriesDetailsFragment fragment;

    SubscriptionClickListener(SourceCategoriesDetailsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's tag holds the subscription, so the position is not used.
        Subscription subscription = (Subscription)view.getTag();
        try {
            DiggApplication app = fragment.getDiggApplication();
            // Login is checked on every tap, so the sign-in dialog appears only while logged out.
            if (app.getRepository().isLoggedIn(app)) {
                // Add now
                fragment.addSubscription(subscription);
            } else {
                // Need to log in before we can add
                fragment.addingAll = false;
                // addingAll was cleared just before this, so resumePendingAdd adds this one source
                // instead of the whole folder.
                fragment.selectedSubscription = subscription;
                SignInDialogFragment signin = new SignInDialogFragment();
                Bundle args = new Bundle();
                args.putString("title", fragment.getString(R.string.signin_dialog_title));
                args.putString("message", fragment.getString(R.string.signin_dialog_message_add_source));
                signin.setArguments(args);
                // The dialog is shown through the fragment's manager with no tag.
                signin.show(fragment.getFragmentManager(), null);
            }
        } catch (ActivityDetachedException e) {
            Log.w(SourceCategoriesDetailsFragment.TAG, e.getMessage(), e);
        }
    }
}
