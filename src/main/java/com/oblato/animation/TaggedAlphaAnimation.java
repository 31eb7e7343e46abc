/*
 * An AlphaAnimation that carries a string tag, so one listener can tell animations apart;
 * WebLoginView checks for the tags "fadein" and "fadeout".
 */
package com.oblato.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class TaggedAlphaAnimation extends AlphaAnimation {

    /**
     * The duration is in milliseconds. With repeatCount 0 the animation plays once; for example,
     * (1, 0, 0, 500) fades out once over half a second.
     */
    public static TaggedAlphaAnimation createTaggedAnimation(
        Animation.AnimationListener listener, float start, float end, int repeatCount,
        int duration, String tag) {
        TaggedAlphaAnimation alphaAnimation = new TaggedAlphaAnimation(start, end, tag);
        alphaAnimation.setRepeatCount(repeatCount);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(listener);
        return alphaAnimation;
    }

    public String tag;

    public TaggedAlphaAnimation(float start, float end, String tag) {
        super(start, end);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
