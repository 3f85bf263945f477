/*
 * Finishes a two-stage scale effect on a view. When the short shrink animation started by
 * ScaleAnimator ends, the view's animation is cleared and a Rebound spring drives its scale. Each
 * spring update maps the spring value through a quadratic curve built from the three stored
 * coefficients. Any exception from the animator check is logged through the SDK logger and not
 * rethrown.
 */
package com.zomato.chatsdk.chatsdk;

import android.view.View;
import android.view.animation.Animation;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BounceAnimationListener implements Animation.AnimationListener {
    public final ScaleAnimator animator;


    @NotNull
    public final View view;

    /**
     * Scale at spring value 0, matching the value the preceding ScaleAnimation shrank the view to.
     */
    public final float initialScale;

    /**
     * Linear coefficient of the spring value in the scale formula.
     */
    public final float scaleSlope;

    /**
     * Quadratic coefficient of the spring value in the scale formula.
     */
    public final float scaleCurve;


    public BounceAnimationListener(ScaleAnimator animator, View view, float initialScale, float scaleSlope, float scaleCurve) {
        super();
        this.animator = animator;
        this.view = view;
        this.initialScale = initialScale;
        this.scaleSlope = scaleSlope;
        this.scaleCurve = scaleCurve;
    }

    @Override
    public final void onAnimationStart(@Nullable Animation animation) {
        try {
            this.animator.getClass();
        } catch (Exception e) {
            ZChatSDKLogger.INSTANCE.logAndPrintException(e);
        }
    }

    @Override
    public final void onAnimationEnd(@Nullable Animation animation) {
        try {
            this.animator.getClass();
        } catch (Exception e) {
            ZChatSDKLogger.INSTANCE.logAndPrintException(e);
        }
        // Clearing drops the finished ScaleAnimation so its transformation does not stack with the
        // scale the spring sets directly.
        view.clearAnimation();
        // A new spring system is created on every animation end, so each bounce runs on its own
        // spring.
        Spring spring = SpringSystem.create().createSpring();
        spring.setVelocity(1.0);
        spring.setEndValue(1.0);
        // Origami tension 6 and friction 5 make the spring overshoot its end value of 1.0 and
        // settle, which produces the bounce.
        SpringConfig config = SpringConfig.fromOrigamiTensionAndFriction(6.0D, 5.0);
        spring.setSpringConfig(config);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(@NotNull Spring spring) {
                float value = (float)spring.getCurrentValue();
                // For example, initialScale 0.8, scaleSlope 0.2 and scaleCurve 0 give 0.8 at value
                // 0 and 1.0 at value 1, and the spring's overshoot briefly pushes the view past
                // full size.
                float currentScale = initialScale + scaleSlope * value + scaleCurve * value * value;
                view.setScaleX(currentScale);
                view.setScaleY(currentScale);

                try {
                    animator.getClass();
                } catch (Exception e) {
                    ZChatSDKLogger.INSTANCE.logAndPrintException(e);
                }
            }
        });
    }

    @Override
    public final void onAnimationRepeat(@Nullable Animation animation) {

    }
}
