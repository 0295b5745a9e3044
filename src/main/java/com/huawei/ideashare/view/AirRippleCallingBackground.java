/*
 * Draws a pulsing ring effect made of four filled red circles stacked behind the layout's other
 * children. Making the layout visible calls startRipples, which rebuilds the circles and their
 * animators through setupRipples and then starts one AnimatorSet. That set makes each circle grow
 * to 2.4 times its size while fading out, repeating without end. All circles share the outer
 * paint, and each starts half a second after the previous one, so the rings pulse in sequence.
 */
package com.huawei.ideashare.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.huawei.ideashare.R;

import java.util.ArrayList;

/**
 * Ripple animation background of the calling page.
 *
 */
public class AirRippleCallingBackground extends RelativeLayout {

    private int color = -1;
    private float radius;
    private int duration;
    private float scaleMax;
    private int rippleCount;
    /**
     * Gap in milliseconds between the start of one ripple and the next, set to duration /
     * rippleCount.
     */
    private int delayStep;
    /**
     * Shared by every Ripple's onDraw, so it must be set up before any ripple is drawn.
     */
    private Paint paint;

    private RelativeLayout.LayoutParams childLayoutParams;
    private AnimatorSet animatorSet;
    private boolean running = false;
    private ArrayList<Ripple> ripples = new ArrayList<>(0);
    private ArrayList<Animator> animators = new ArrayList<>(0);

    public AirRippleCallingBackground(Context context) {
        super(context);
    }

    public AirRippleCallingBackground(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AirRippleCallingBackground(Context context, AttributeSet attributeSet,
            int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Rebuilds all ripple views and animators from fixed values, and returns before doing anything
     * in the layout editor. With duration 2000 ms and four ripples, delayStep is 500, so the
     * ripples start at 0, 500, 1000 and 1500 ms and stay evenly spaced through each cycle.
     */
    private void setupRipples() {
        if (isInEditMode()) {
            return;
        }
        color = Color.rgb(255, 48, 48);
        // Half the calling icon height, so each ripple's resting diameter equals that dimension.
        radius = getResources().getDimension(R.dimen.air_presence_incalling_calling_icon_height) / 2;
        duration = 2000;
        rippleCount = 4;
        scaleMax = 2.4F;
        delayStep = duration / rippleCount;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        // Every ripple gets a square 2 * radius box, centered in the parent and pushed down by the
        // top margin.
        childLayoutParams = new RelativeLayout.LayoutParams((int) (2 * radius), (int) (2 * radius));
        childLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        childLayoutParams.setMargins(0,
                (int) getResources().getDimension(R.dimen.air_presence_connection_list_init_img_margin),
                0, 0);

        // The AnimatorSet is created once and reused, and only its child animators are replaced by
        // playTogether below.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animators.clear();
        ripples.clear();

        // Ripples are inserted at index 0, so an earlier batch occupies the first rippleCount
        // child slots, and removing those drops the old ripples.
        if (getChildCount() > 2) {
            removeViews(0, rippleCount);
        }

        // Cleared so that startRipples treats the freshly built set as not yet started.
        running = false;

        for (int i = 0; i < rippleCount; i++) {
            Ripple ripple = new Ripple(getContext());
            // Index 0 puts each ripple beneath the layout's existing children in drawing order.
            addView(ripple, 0, childLayoutParams);
            ripples.add(ripple);

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ripple, "ScaleX", 1.0f, scaleMax);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(i * delayStep);
            scaleXAnimator.setDuration(duration);
            animators.add(scaleXAnimator);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ripple, "ScaleY", 1.0f, scaleMax);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * delayStep);
            scaleYAnimator.setDuration(duration);
            animators.add(scaleYAnimator);

            // Alpha falls from 1 to 0 over the same duration as the scale, so a ring is fully
            // transparent just as it reaches scaleMax.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ripple, "Alpha", 1.0f, 0);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * delayStep);
            alphaAnimator.setDuration(duration);
            animators.add(alphaAnimator);
        }
        animatorSet.playTogether(animators);
    }

    private boolean isRunning() {
        return running;
    }

    /**
     * Rebuilds the ripples on every call, then reveals them and starts the set, since ripples are
     * created invisible.
     */
    private void startRipples() {
        setupRipples();
        if (!isRunning()) {
            for (Ripple ripple : ripples) {
                ripple.setVisibility(VISIBLE);
            }
            animatorSet.start();
            running = true;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE triggers a rebuild and start, and other values just pass through to the
        // parent.
        if (visibility == VISIBLE) {
            startRipples();
        }
    }

    /**
     * One circle layer, created INVISIBLE so nothing is drawn until startRipples reveals it.
     */
    private class Ripple extends View {

        public Ripple(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int availableWidth = getWidth();
            int availableHeight = getHeight();

            int xCenter = getWidth() / 2;
            int yCenter = getHeight() / 2;
            // Uses the shorter side so the circle fits its box, and the square layout params make
            // both sides 2 * radius.
            int radius = Math.min(availableWidth, availableHeight) / 2;

            canvas.drawCircle(xCenter, yCenter, radius, paint);
        }
    }
}
