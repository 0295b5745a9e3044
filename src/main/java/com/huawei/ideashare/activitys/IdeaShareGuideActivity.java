/*
 * First-run guide that shows three swipeable pages in a ViewPager, with a dot indicator that
 * slides as the pages move. initViews inflates the pages into items, wires the skip and start
 * buttons, and measures the spacing between dots after layout. GuidePageChangeListener then moves
 * the indicator and tracks currentPage. Leaving through either button records that the guide is
 * done in SharedPreferences and in AppConfig, then opens IdeaShareMainActivity. On a configuration
 * change, the layout and pages are rebuilt and the saved page and indicator position are restored.
 */
package com.huawei.ideashare.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.huawei.airpresenceservice.log.Logger;
import com.huawei.airpresenceservice.util.StringUtils;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IdeaShareGuideActivity extends IdeaShareBaseActivity {

    /**
     * The last selected page. It survives configuration changes because onConfigurationChanged
     * rebuilds the views but keeps this field.
     */
    private int currentPage;
    /**
     * Pixel distance between neighbouring dots, measured once after layout. It stays 0 until then,
     * so the indicator sits at the left edge.
     */
    private int dotSpacing;
    private View dotScroll;
    private LinearLayout dotsLayout;
    private Button skipButton;
    private GuidePagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private RelativeLayout firstItemView;
    private RelativeLayout secondItemView;
    private RelativeLayout thirdItemView;
    private List<View> items = new ArrayList<>();

    /**
     * Writes to two separate preference files: firstInstall becomes false and guideSkiped becomes
     * true. apply() updates memory at once and writes to disk asynchronously.
     */
    private void markGuideSkipped() {
        SharedPreferences firstInstallPrefs =
            getSharedPreferences("firstInstallApp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstInstallPrefs.edit();
        editor.putBoolean("firstInstall", false);
        editor.apply();
        SharedPreferences preferences =
            getSharedPreferences("guideSkiped",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor skipedEditor = preferences.edit();
        skipedEditor.putBoolean("guideSkiped", true);
        skipedEditor.apply();
    }

    private void initViews() {
        skipButton = findViewById(R.id.guide_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterMainActivity();
            }
        });

        dotsLayout = findViewById(R.id.guide_item_base_dots);
        // Child positions are only valid after layout, so the spacing is read in a one-shot global
        // layout listener that removes itself. It expects the dots layout to have at least two
        // children.
        dotsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    dotsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // For example, dots whose left edges are at 0 and 24 px give dotSpacing 24.
                    dotSpacing = dotsLayout.getChildAt(1).getLeft() - dotsLayout.getChildAt(0).getLeft();
                }
            });
        dotScroll = findViewById(R.id.guide_item_dot_scroll);

        // Each page is inflated without a parent; the ViewPager attaches it through the adapter.
        firstItemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.air_presence_guide_item, null);
        ((ImageView) firstItemView.findViewById(R.id.guide_item_image)).setImageDrawable(getResources()
            .getDrawable(R.drawable.air_presence_guide_connect, null));
        ((TextView) firstItemView.findViewById(R.id.guide_item_text)).append(getResources()
            .getString(R.string.air_presence_guide_connect_network));
        items.add(firstItemView);

        secondItemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.air_presence_guide_item, null);
        ((ImageView) secondItemView.findViewById(R.id.guide_item_image)).setImageDrawable(getResources()
            .getDrawable(R.drawable.air_presence_guide_enter_code, null));
        ((TextView) secondItemView.findViewById(R.id.guide_item_text)).append(getResources()
            .getString(R.string.air_presence_guide_enter_code));
        items.add(secondItemView);

        thirdItemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.air_presence_guide_item, null);
        ImageView thirdItemImage = thirdItemView.findViewById(R.id.guide_item_image);
        // The third image has a separate English asset, chosen by AppConfig's locale check.
        if (AppConfig.getInstance().isChineseLocale(this)) {
            thirdItemImage
                .setImageDrawable(getResources().getDrawable(R.drawable.air_presence_guide_start_share, null));
        } else {
            thirdItemImage
                .setImageDrawable(getResources().getDrawable(R.drawable.air_presence_guide_start_share_en, null));
        }
        TextView thirdTextView = (TextView) thirdItemView.findViewById(R.id.guide_item_text);
        String shareText = getResources().getString(R.string.air_presence_guide_start_share);
        String share = getResources().getString(R.string.air_presence_guide_share);
        SpannableString spannableString = null;
        // Show the "share" word in bold inside the guide text
        if (StringUtils.isNotEmpty(shareText) && shareText.contains(share)) {
            spannableString = new SpannableString(shareText);
            // indexOf finds only the first occurrence, so only that one is bolded.
            int start = shareText.indexOf(share);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + share.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spannableString == null) {
            thirdTextView.setText(shareText);
        } else {
            thirdTextView.setText(spannableString);
        }
        Button startButton = (Button) thirdItemView.findViewById(R.id.guide_item_button);
        startButton.setVisibility(View.VISIBLE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterMainActivity();
            }
        });
        items.add(thirdItemView);

        viewPager = findViewById(R.id.air_presence_guide_view_pager);
        // Pages are added in order, so index 2, the third page, is the last one.
        pagerAdapter = new GuidePagerAdapter<>(items);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Shared by the skip and start buttons. The transition set after finish() replaces the one
     * that the base class's finish applies.
     */
    private void enterMainActivity() {
        Logger.e("guide to main");
        markGuideSkipped();
        AppConfig.getInstance().isGuideFinished = true;
        Intent intent = new Intent(IdeaShareGuideActivity.this, IdeaShareMainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.air_presence_in_from_right, R.anim.air_presence_out_to_left);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole UI from the layout in place, then restores the page and indicator.
        setContentView(R.layout.air_presence_guide_activity);
        // The old pages are dropped before initViews adds three new ones; otherwise the list would
        // grow by three on every change.
        if (items.size() > 0) {
            items.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        initViews();
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPage);
        }
        if (dotScroll != null) {
            // Uses dotSpacing from the previous layout, because the new layout listener has not
            // run yet. For example, page 2 with spacing 24 sets leftMargin to 48.
            float leftMagin = (float) (currentPage * dotSpacing);
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) dotScroll.getLayoutParams();
            relativeLayoutParams.leftMargin = (int) leftMagin;
            dotScroll.setLayoutParams(relativeLayoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_presence_guide_activity);
        initViews();
    }

    /**
     * Drives the indicator and the skip button from ViewPager callbacks; it relies on dotScroll
     * and skipButton having been set by initViews.
     */
    public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        // Move the indicator dot along with the page scroll offset
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // For example, position 1 with offset 0.5 and spacing 24 gives 24 + 12 = 36 px,
            // halfway between the second and third dots.
            float leftMagin = (float) position * dotSpacing + positionOffset * dotSpacing;
            RelativeLayout.LayoutParams relativeLayoutParams =
                (RelativeLayout.LayoutParams) dotScroll.getLayoutParams();
            relativeLayoutParams.leftMargin = (int) leftMagin;
            dotScroll.setLayoutParams(relativeLayoutParams);
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // Returns early when there are no pages, since items.size() - 1 would then be -1.
            if (items.isEmpty()) {
                return;
            }
            // Skip is hidden on the last page, where the start button takes over; INVISIBLE keeps
            // its space in the layout.
            if (position == items.size() - 1) {
                skipButton.setVisibility(View.INVISIBLE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
