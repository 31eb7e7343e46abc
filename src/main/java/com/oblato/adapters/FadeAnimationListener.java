/*
 * Swaps two views around a fade: the appearing view is made visible when the animation starts and
 * the disappearing view is made invisible when it ends, either view being optional.
 */
package com.oblato.adapters;

import android.view.View;
import android.view.animation.Animation;

class FadeAnimationListener implements Animation.AnimationListener {
    final StoryListAdapter adapter;
    final View appearingView;
    final View disappearingView;

    FadeAnimationListener(StoryListAdapter adapter, View appearingView, View disappearingView) {
        this.adapter = adapter;
        this.appearingView = appearingView;
        this.disappearingView = disappearingView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (appearingView != null) {
            appearingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (disappearingView != null) {
            // INVISIBLE rather than GONE keeps the view's space, so the row's height does not
            // change when the fade finishes.
            disappearingView.setVisibility(View.INVISIBLE);
        }
    }
}
