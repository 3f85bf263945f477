/*
 * Starts a bounce on a view: a 100 ms shrink from full size to initialScale, then
 * BounceAnimationListener hands the rest of the motion to a spring. A null view is ignored, and
 * any exception is logged instead of thrown.
 */
package com.zomato.chatsdk.chatsdk;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger;

import org.jetbrains.annotations.Nullable;

public final class ScaleAnimator {

    public static ScaleAnimator instance;

    public final void animateScale(@Nullable View view, float initialScale, float scaleSlope, float scaleCurve) {
        if (view == null) {
            return;
        }
        try {
            // With pivots relative to the view itself, 0.5 on both axes scales the view
            // around its own center.
            Animation scaleAnim = new ScaleAnimation(1.0F, initialScale, 1.0F, initialScale, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleAnim.setDuration(100L);
            // The listener gets the same coefficients so that the spring phase starts at the scale
            // this animation ends on.
            scaleAnim.setAnimationListener(new BounceAnimationListener(this, view, initialScale, scaleSlope, scaleCurve));
            view.startAnimation(scaleAnim);
        } catch (Exception e) {
            ZChatSDKLogger.INSTANCE.logAndPrintException(e);
        }
    }

}
