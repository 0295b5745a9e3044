/*
 * Lists FAQ topics. Each of ten views uses this activity as its click listener, and a click maps
 * the view id to a URL string resource. That URL is passed as the "URL" extra to FaqActivity,
 * which loads it. onCreate sets the layout, binds the views (which also builds a three-step guide
 * list) and then wires the back button to finish.
 */
package com.huawei.ideashare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.help.GuideItem;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * FAQ List
 *
 */
public class FaqsActivity extends IdeaShareBaseActivity implements View.OnClickListener {

    /**
     * The ten FAQ entries; each is found by id in bindViews and routed by id in onClick.
     */
    private View promptsConnectFailedView, crossNetworkView, connectRefuseView, popUpsView,
            screencastInformationView, configureNetworkView, hotSpotScreencastView,
            modifyProjectionTypeView, modifyCodeLetterView, unableAssociateCodeView;

    /**
     * Guide steps filled by addGuideItems; starts empty and gains three items on each call.
     */
    private List<GuideItem> guideItems = new ArrayList<>();

    /**
     * Builds three steps in order: connect (with a remark), enter code, and start sharing. Only
     * the last step has hasNext false, and it has a title and a locale-dependent image but no
     * content text.
     */
    private void addGuideItems() {
        GuideItem item = new GuideItem();
        item.setTitle(getResources().getString(R.string.air_presence_how_one_title));
        item.setContent(getResources().getString(R.string.air_presence_how_one_txt));
        item.setImageId(R.drawable.air_presence_guide_connect);
        item.setRemark(getResources().getString(R.string.air_presence_how_one_remark));
        item.setHasNext(true);
        guideItems.add(item);

        item = new GuideItem();
        item.setTitle(getResources().getString(R.string.air_presence_how_two_title));
        item.setContent(getResources().getString(R.string.air_presence_how_two_txt));
        item.setImageId(R.drawable.air_presence_guide_enter_code);
        guideItems.add(item);
        // Setting hasNext after add still takes effect, because the list holds this same object.
        item.setHasNext(true);

        item = new GuideItem();
        item.setTitle(getResources().getString(R.string.air_presence_how_three_title));
        if (AppConfig.getInstance().isChineseLocale(this)) {
            item.setImageId(R.drawable.air_presence_guide_start_share);
        } else {
            item.setImageId(R.drawable.air_presence_guide_start_share_en);
        }
        item.setHasNext(false);
        guideItems.add(item);
    }

    /**
     * Each findViewById result is used at once, so every id must exist in activity_guide_faqs, or
     * setOnClickListener throws a NullPointerException.
     */
    private void bindViews() {

        promptsConnectFailedView = findViewById(R.id.air_presence_prompts_connect_failed);
        promptsConnectFailedView.setOnClickListener(this);

        crossNetworkView = findViewById(R.id.air_presence_cross_network);
        crossNetworkView.setOnClickListener(this);

        connectRefuseView = findViewById(R.id.air_presence_connect_refuse);
        connectRefuseView.setOnClickListener(this);

        popUpsView = findViewById(R.id.air_presence_pop_ups);
        popUpsView.setOnClickListener(this);

        screencastInformationView = findViewById(R.id.air_presence_Screencast_information);
        screencastInformationView.setOnClickListener(this);

        configureNetworkView = findViewById(R.id.air_presence_Configure_network);
        configureNetworkView.setOnClickListener(this);

        hotSpotScreencastView = findViewById(R.id.air_presence_hot_spot_screencast);
        hotSpotScreencastView.setOnClickListener(this);

        modifyProjectionTypeView = findViewById(R.id.air_presence_Modify_projection_type);
        modifyProjectionTypeView.setOnClickListener(this);

        modifyCodeLetterView = findViewById(R.id.air_presence_Modifycode_letter);
        modifyCodeLetterView.setOnClickListener(this);

        unableAssociateCodeView = findViewById(R.id.air_presence_Unable_associate_code);
        unableAssociateCodeView.setOnClickListener(this);

        // Runs after the views are bound, so the guide list gains its three items once for each
        // bindViews call.
        addGuideItems();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each listed id opens its own URL string resource; any other id falls to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.air_presence_prompts_connect_failed:
                openFaqPage(getString(R.string.air_presence_connectfailed_url));
                break;
            case R.id.air_presence_cross_network:
                openFaqPage(getString(R.string.air_presence_crossNetwork_url));
                break;
            case R.id.air_presence_connect_refuse:
                openFaqPage(getString(R.string.air_presence_connectRefuse_url));
                break;
            case R.id.air_presence_pop_ups:
                openFaqPage(getString(R.string.air_presence_popUps_url));
                break;
            case R.id.air_presence_Screencast_information:
                openFaqPage(getString(R.string.air_presence_screencast_information_url));
                break;
            case R.id.air_presence_Configure_network:
                openFaqPage(getString(R.string.air_presence_configureNetwork_url));
                break;
            case R.id.air_presence_hot_spot_screencast:
                openFaqPage(getString(R.string.air_presence_hotSpotScreencast_url));
                break;
            case R.id.air_presence_Modify_projection_type:
                openFaqPage(getString(R.string.air_presence_modifyProjectionType_url));
                break;
            case R.id.air_presence_Modifycode_letter:
                openFaqPage(getString(R.string.air_presence_modifyCodeLetter_url));
                break;
            case R.id.air_presence_Unable_associate_code:
                openFaqPage(getString(R.string.air_presence_unableAssociateCode_url));
                break;
            default:
                break;
        }
    }

    /**
     * Puts the address under "URL", the key FaqActivity reads. FaqActivity loads it only if
     * URLUtil.isValidUrl accepts it.
     */
    private void openFaqPage(String url) {
        Intent intent = new Intent(FaqsActivity.this, FaqActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_faqs);

        bindViews();

        // This back button sits in the activity's own layout, unlike FaqActivity's, which is
        // looked up inside an included view.
        ImageView faqBackBtn = findViewById(R.id.air_presence_guide_fqas_back_btn);
        faqBackBtn.setOnClickListener(v -> onBackClicked(v));
    }
}
