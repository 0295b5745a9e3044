/*
 * Feeds a ViewPager a fixed list of prebuilt page views. A page is added to the container when the
 * pager asks for it and removed when the pager drops it. Each page view is also its own key
 * object, which isViewFromObject relies on.
 */
package com.huawei.ideashare.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the first-run guide: one view per page.
 *
 * @param <T> page view type
 */
public class GuidePagerAdapter<T extends View> extends PagerAdapter {
    private final List<T> pages;

    public GuidePagerAdapter(List<T> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity match works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same view object is reused every time, so it must be out of the container before it
        // is added again; destroyItem removes it.
        T page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
