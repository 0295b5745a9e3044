/*
 * Draws eight small white dots that chase each other around the center, and rebuilds and restarts
 * them every time visibility is set to VISIBLE. setVisibility(VISIBLE) calls restart, which runs
 * initCircles to replace all children and animators, then startAnimation to reveal the dots and
 * start the shared AnimatorSet. Each dot is a full-size centered view that paints its dot at its
 * top edge, so rotating the view moves the dot along a circle. Staggered start delays spread the
 * dots apart.
 */
package com.huawei.ideashare.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.huawei.ideashare.app.IdeaShareApp;

import java.util.ArrayList;

public class AirCircleBackground extends RelativeLayout {
    private Paint circlePaint;
    private int circleCount;
    private RelativeLayout.LayoutParams circleParams;
    private float circleRadius;
    private AnimatorSet animatorSet;
    private int animDuration;
    private boolean started = false;
    private ArrayList<Animator> animators = new ArrayList<>(0);
    private ArrayList<CircleView> circleViews = new ArrayList<>(0);
    private int delayStep;
    private int ringsCreated;

    public AirCircleBackground(Context context) {
        super(context);
    }

    private void initCircles() {
        if (isInEditMode()) {
            return;
        } else {
            // Circle views are 30 density units in radius, e.g. density 2 gives 60 px and a 120 by
            // 120 px view.
            circleRadius = IdeaShareApp.getInstance().getDensity() * 30f;
            animDuration = 2000;
            circleCount = 8;
            // Stagger between dots: 2000 / 8 = 250 ms.
            delayStep = animDuration / circleCount;
            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(Color.rgb(255, 255, 255));
            circleParams =
                new RelativeLayout.LayoutParams(
                    (int)(circleRadius * 2), (int)(circleRadius * 2));
            circleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            circleParams.setMargins(0, 0, 0, 0);
            // The set is created once and reused by every later restart.
            if (animatorSet == null) {
                animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }

            animators.clear();
            // Removes every child of this layout, not only earlier dots.
            removeAllViews();
            circleViews.clear();

            // Reset so startAnimation passes its guard after each rebuild.
            started = false;

            for (int i = 0; i < circleCount; i++) {
                CircleView c = new CircleView(getContext());
                c.setAlpha(circleCount * 0.2f);
                addView(c, circleParams);
                circleViews.add(c);
                // Spins from 359 to 0 degrees, counterclockwise, around the view's center, which
                // is the default pivot.
                ObjectAnimator rotation = ObjectAnimator.ofFloat(c, "rotation", 359.0F, 0.0F);
                // Dot i waits 250 * i ms, so the last of eight starts at 1750 ms.
                rotation.setStartDelay(delayStep * i);
                rotation.setRepeatCount(ValueAnimator.INFINITE);
                rotation.setDuration(animDuration);
                animators.add(rotation);
            }

            animatorSet.playTogether(animators);
        }
    }

    private void startAnimation() {
        if (!isAnimating()) {
            for (CircleView c : circleViews) {
                // Dots are created GONE and only revealed here.
                c.setVisibility(View.VISIBLE);
            }
            animatorSet.start();
            started = true;
        }
    }

    public boolean isAnimating() {
        return started;
    }

    public void restart() {
        initCircles();
        startAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every VISIBLE call, even a repeated one, rebuilds the dots and restarts them.
        if (visibility == View.VISIBLE) {
            restart();
        }
    }

    public AirCircleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirCircleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private class CircleView extends View {
        CircleView(Context context) {
            super(context);
            setVisibility(View.GONE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Both arguments are equal, so the dot diameter is 10 density units, e.g. 20 px at
            // density 2 and a radius of 10 px.
            float diameter = Math.min(
                IdeaShareApp.getInstance().getDensity() * 10f,
                IdeaShareApp.getInstance().getDensity() * 10f);
            float radius = diameter / 2f;
            // Centered horizontally and one radius from the top, so the dot touches the view's top
            // edge.
            canvas.drawCircle(this.getWidth() / 2, radius, radius, circlePaint);
        }
    }
}
