/*
 * Text view that reports itself as focused at all times, so the platform's marquee scrolling,
 * which runs only for a focused or selected view, keeps moving even when another view has input
 * focus.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AirMarqueeTextview extends TextView {
    public AirMarqueeTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AirMarqueeTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirMarqueeTextview(Context context) {
        super(context);
    }

    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return true;
    }
}
