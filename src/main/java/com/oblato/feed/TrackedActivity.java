/*
 * Base class over BaseSupportFragment that reports each resume and pause to the application's
 * analytics object, after the superclass lifecycle call. The application is reached through the
 * attached activity. When the fragment is detached, the report is skipped and a warning is logged.
 */
package com.oblato.feed;

import android.util.Log;

import com.oblato.DiggApplication;
import com.melrifen.android.fragment.ActivityDetachedException;
import com.melrifen.android.fragment.BaseSupportFragment;

/**
 * Notifies the application store on resume/pause of a support fragment
 */
public abstract class TrackedActivity extends BaseSupportFragment {

    private static final String TAG = TrackedActivity.class.getSimpleName();

    /**
     * Throws ActivityDetachedException when no activity is attached, and the cast requires the
     * application object to be a DiggApplication.
     */
    protected DiggApplication getDiggApplication() throws ActivityDetachedException {
        return (DiggApplication)getAttachedActivity().getApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getDiggApplication().getAnalytics().activityResumed();
        } catch (ActivityDetachedException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            getDiggApplication().getAnalytics().activityPaused();
        } catch (ActivityDetachedException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }
}
