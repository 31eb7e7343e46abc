/*
 * Same analytics reporting as TrackedActivity, but over BaseFragment. onResume and onPause call
 * activityResumed and activityPaused after the superclass call. When no activity is attached, the
 * call is skipped and a warning is logged.
 */
package com.oblato.feed;

import android.util.Log;

import com.oblato.DiggApplication;
import com.melrifen.android.fragment.ActivityDetachedException;
import com.melrifen.android.fragment.BaseFragment;

/**
 * Notifies the application store on resume/pause
 */
public abstract class TrackedFragment extends BaseFragment {

    private static final String TAG = TrackedFragment.class.getSimpleName();

    /**
     * Callers must handle ActivityDetachedException, and the application object must be a
     * DiggApplication for the cast to succeed.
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
