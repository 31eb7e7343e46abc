/*
 * Reacts to the sign-in dialog. A sign-in request makes the diggs feed the current one before
 * closing the pane, while cancelling only closes the pane.
 */
package com.oblato.activities;

import com.oblato.auth.SignInDialogCallback;
import com.oblato.feeds.FeedTypes;

class LoginStateListener implements SignInDialogCallback
{
    final DrawerActivity activity;

    LoginStateListener(final DrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSignInRequested()
    {
        activity.currentFeed = FeedTypes.diggs;
        activity.closePane();
    }

    @Override
    public void onSignInCancelled()
    {
        activity.closePane();
    }
}
