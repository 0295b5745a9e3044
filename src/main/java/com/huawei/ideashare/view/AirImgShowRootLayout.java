/*
 * A LinearLayout that tells an optional LayoutSizeListener whenever its size changes, passing no
 * sizes.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.ideashare.callback.LayoutSizeListener;

public class AirImgShowRootLayout extends LinearLayout {
    private LayoutSizeListener callback;

    public AirImgShowRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fires before the superclass handles the change; with no callback set, the change is just
        // passed on.
        if (callback != null) {
            callback.onLayoutSizeChanged();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setCallback(LayoutSizeListener callback) {
        this.callback = callback;
    }

    public AirImgShowRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirImgShowRootLayout(Context context) {
        super(context);
    }
}
