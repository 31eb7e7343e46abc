/*
 * Handles a tap on a source in the search list, whose row view tag must carry its FeedDefinition.
 * For a signed-in user the source is added at once through the fragment. Otherwise the definition
 * is kept on the fragment, and a sign-in dialog is shown with a title and a message about adding a
 * source.
 */
package com.oblato.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.oblato.DiggApplication;
import com.oblato.api.model.FeedDefinition;
import com.oblato.auth.SignInDialogFragment;
import com.diggreader.R;
import com.melrifen.android.fragment.ActivityDetachedException;

/**
* Handles clicking on a source
*/
class SourceClickListener implements AdapterView.OnItemClickListener {
    final SourceSearchFragment fragment;

    SourceClickListener(SourceSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedDefinition definition = (FeedDefinition) view.getTag();
        try {
            DiggApplication application = fragment.getDiggApplication();
            if(application.getRepository().isLoggedIn(application)) {
                fragment.addSource(definition);
            } else {
                // Kept on the fragment, since this listener holds no state of its own beyond the
                // fragment reference.
                fragment.selectedDefinition = definition;
                SignInDialogFragment dialogFragment = new SignInDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", fragment.getString(R.string.signin_dialog_title));
                bundle.putString("message", fragment.getString(R.string.signin_dialog_message_add_source));
                dialogFragment.setArguments(bundle);
                dialogFragment.show(fragment.getFragmentManager(), null);
            }
        } catch (ActivityDetachedException e) {
            // If the fragment has no activity, nothing is added or shown; only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }
}
