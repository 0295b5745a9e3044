/*
 * Runs slide animations from fixed anim resources. Entering makes a view visible and then animates
 * it in; exiting animates it out and hides it with GONE only when the animation ends. slideInPanel
 * remembers the panel it slid in, so cancelPanelAnimation can stop that animation and forget the
 * view. Only the most recent panel can be cancelled. Null views are ignored.
 */
package com.huawei.ideashare.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.huawei.ideashare.R;

/**
 * Slides panels and pages in and out.
 */
public final class CamPanelAnimator {
    /**
     * Set by slideInPanel and cleared by cancelPanelAnimation; a second slide replaces it.
     */
    private static View slidingPanel;

    private CamPanelAnimator() {
    }

    public static void enterFromRight(View view) {
        enter(view, R.anim.air_presence_in_from_right);
    }

    public static void enterFromLeft(View view) {
        enter(view, R.anim.air_presence_in_from_left);
    }

    public static void exitToLeft(View view) {
        exit(view, R.anim.air_presence_out_to_left);
    }

    public static void exitToRight(View view) {
        exit(view, R.anim.air_presence_out_to_right);
    }

    /**
     * Slides a panel in over its visible container; cancelPanelAnimation stops it.
     */
    public static void slideInPanel(View panel) {
        slidingPanel = panel;
        enterFromRight(panel);
    }

    public static void cancelPanelAnimation() {
        if (slidingPanel != null) {
            // clearAnimation stops the slide but leaves the view visible.
            slidingPanel.clearAnimation();
            slidingPanel = null;
        }
    }

    private static void enter(View view, int animId) {
        if (view == null) {
            return;
        }
        // The view is made visible first, because an animation on a GONE view is not drawn.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animId));
    }

    private static void exit(final View view, int animId) {
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // Hiding waits for the end so the view stays on screen for the whole slide; hiding
                // before startAnimation would cut it off.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        view.startAnimation(animation);
    }
}
