/*
 * Help menu screen with a back button and three entries that open the how-to page, the FAQ and the
 * new-functions page. onCreate initialises and enables the PresenceController singleton before
 * inflating the layout, then bindViews makes this activity the click listener of each entry so
 * that every tap is dispatched by view id in onClick.
 */
package com.huawei.ideashare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.airpresenceservice.controller.PresenceController;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;

/**
 *
 * Start guide activity (also function introduction and FAQ)
 *
 */
public class GuideHelpMenuActivity extends IdeaShareBaseActivity implements View.OnClickListener {

    private ImageView backBtn = null;
    private View howView = null;
    private View faqView = null;
    private RelativeLayout newFunctionsView = null;

    private PresenceController connectionController =  null;

    private void bindViews() {

        backBtn = (ImageView) findViewById(R.id.air_presence_guide_help_back_btn);
        backBtn.setOnClickListener(this);

        howView = findViewById(R.id.air_presence_help_how);
        howView.setOnClickListener(this);

        faqView = findViewById(R.id.air_presence_help_faq);
        faqView.setOnClickListener(this);

        newFunctionsView = (RelativeLayout) findViewById(R.id.air_presence_new_functions);
        newFunctionsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Returns early when isFastClick reports true, so that tap opens nothing.
        if (isFastClick()) return;

        switch (view.getId()) {
            case R.id.air_presence_guide_help_back_btn:
                Logger.info("help back");
                // The back button goes through onBackPressed, the same path as the system back
                // key.
                onBackPressed();
                break;
            case R.id.air_presence_help_how:
                Logger.info("help how page");
                Intent intent = new Intent(GuideHelpMenuActivity.this, IdeaShareHelpActivity.class);
                intent.putExtra("FLAG", 6);
                startActivity(intent);
                // Only this entry uses the slide-in transition; the FAQ and new-functions pages
                // open with the default animation.
                overridePendingTransition(R.anim.air_presence_in_from_right,
                        R.anim.air_presence_out_to_left);
                break;
            case R.id.air_presence_help_faq:
                Logger.info("help faq page");
                startActivity(new Intent(GuideHelpMenuActivity.this, FaqsActivity.class));
                break;
            case R.id.air_presence_new_functions:
                Logger.info("new functions page");
                startActivity(new Intent(GuideHelpMenuActivity.this, NewFunctionsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        connectionController = PresenceController.getInstance();
        // activityContext comes from the base activity; init is called before setEnabled(true).
        connectionController.init(activityContext);
        connectionController.setEnabled(true);

        setContentView(R.layout.activity_guide_help);

        // Must follow setContentView, because findViewById only finds these views once the layout
        // is inflated; before that it returns null and the setOnClickListener calls would throw.
        bindViews();
    }

}
