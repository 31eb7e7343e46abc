/*
 * Runnable that makes the activity's progress bar visible when run; it touches a view, so it has
 * to be posted to the main thread.
 */
package com.oblato.activities;

import android.view.View;

/**
 * Shows the spinner once the login view is up. It stays behind that view, so it is seen after the
 * view hides, while the sign-in completes; onResult hides it again.
 */
class SignInDelayTask implements Runnable {

    final DiggDeeperOnboarding activity;

    SignInDelayTask(DiggDeeperOnboarding activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }
}
