/*
 * Plays expanding, fading filled circles behind the layout's other children, and rebuilds and
 * restarts them on every setVisibility(VISIBLE). start calls initRings, which removes the previous
 * ripples and inserts four new RippleViews at child index 0. Each gets a scale X, a scale Y and an
 * alpha animator with staggered delays. The shared AnimatorSet then plays all twelve together,
 * each repeating forever. Because every ripple is inserted at index 0, the ripples always occupy
 * the first four child slots.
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

import com.huawei.ideashare.R;

import java.util.ArrayList;

public class AirRippleBackground extends RelativeLayout {
    private boolean running = false;
    private int ringColor;
    private Paint ripplePaint;
    private int ringCount;
    private RelativeLayout.LayoutParams ringParams;
    private float ringRadius;
    private AnimatorSet animatorSet;
    private int duration;
    private float maxScale;
    private int delayStep;
    private ArrayList<RippleView> rings = new ArrayList<>(0);
    private ArrayList<Animator> animators = new ArrayList<>(0);

    public AirRippleBackground(Context context) {
        super(context);
    }

    private void initRings() {
        if (this.isInEditMode()) {
            return;
        } else {
            this.ringColor = Color.rgb(12, 220, 149);
            // The ring diameter equals the height given by the initial image dimen, since the
            // radius is half of it.
            this.ringRadius = this.getResources()
                .getDimension(R.dimen.air_presence_connection_list_init_img_height) / 2.0F;
            this.duration = 2000;
            this.ringCount = 4;
            // Rings grow to 1.6 times their size while fading, e.g. a 100 px ring grows to 160 px.
            this.maxScale = 1.6F;
            // Stagger: 2000 / 4 = 500 ms, so rings start at 0, 500, 1000 and 1500 ms.
            this.delayStep = this.duration / this.ringCount;
            this.ripplePaint = new Paint();
            this.ripplePaint.setAntiAlias(true);
            this.ripplePaint.setStyle(Paint.Style.FILL);
            this.ripplePaint.setColor(this.ringColor);
            this.ringParams = new LayoutParams(
                (int)(this.ringRadius * 2.0F), (int)(this.ringRadius * 2.0F));
            this.ringParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            this.ringParams.setMargins(0, (int)this.getResources()
                .getDimension(R.dimen.air_presence_connection_list_init_img_margin), 0, 0);
            // The set is created once and reused by every later start.
            if (this.animatorSet == null) {
                this.animatorSet = new AnimatorSet();
                this.animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            }

            this.animators.clear();
            this.rings.clear();

            // Remove the ripple views added by a previous call
            if (this.getChildCount() > 2) {
                // Ripples sit at indexes 0 to 3, so removing the first ringCount children takes
                // exactly the previous set. The check treats two or fewer children as no ripples
                // present yet.
                this.removeViews(0, this.ringCount);
            }

            this.running = false;

            for (int i = 0; i < this.ringCount; ++i) {
                RippleView ripple = new RippleView(this.getContext());
                // Index 0 draws the ripple beneath the layout's other children.
                this.addView(ripple, 0, this.ringParams);
                this.rings.add(ripple);

                // ObjectAnimator capitalizes the property name to find the setter, so ScaleX
                // resolves to setScaleX just as scaleX would.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(ripple, "ScaleX", 1.0F, this.maxScale);
                scaleX.setRepeatCount(ValueAnimator.INFINITE);
                scaleX.setRepeatMode(ValueAnimator.RESTART);
                scaleX.setStartDelay(this.delayStep * i);
                scaleX.setDuration(this.duration);
                this.animators.add(scaleX);

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(ripple, "ScaleY", 1.0F, this.maxScale);
                scaleY.setRepeatCount(ValueAnimator.INFINITE);
                scaleY.setRepeatMode(ValueAnimator.RESTART);
                scaleY.setStartDelay(this.delayStep * i);
                scaleY.setDuration(this.duration);
                this.animators.add(scaleY);

                ObjectAnimator alpha = ObjectAnimator.ofFloat(ripple, "Alpha", 1.0F, 0.0F);
                alpha.setRepeatCount(ValueAnimator.INFINITE);
                alpha.setRepeatMode(ValueAnimator.RESTART);
                alpha.setStartDelay(this.delayStep * i);
                alpha.setDuration(this.duration);
                this.animators.add(alpha);
            }

            this.animatorSet.playTogether(this.animators);
        }
    }

    private boolean isRunning() {
        return this.running;
    }

    private void start() {
        this.initRings();
        // initRings just reset running to false, so this branch runs on every start.
        if (!this.isRunning()) {
            for (RippleView ripple : this.rings) {
                // Ripples are created INVISIBLE and only shown here.
                ripple.setVisibility(View.VISIBLE);
            }

            this.animatorSet.start();
            this.running = true;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each VISIBLE call rebuilds the rings and restarts the animation.
        if (visibility == View.VISIBLE) {
            this.start();
        }
    }

    public AirRippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirRippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private class RippleView extends View {
        public RippleView(Context context) {
            super(context);
            this.setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the smaller side and centers the circle at (r, r), so it fills a square view;
            // the ring params always make the view square.
            int radius = Math.min(this.getWidth(), this.getHeight());
            radius = radius / 2;
            canvas.drawCircle(radius, radius, radius, ripplePaint);
        }
    }
}
