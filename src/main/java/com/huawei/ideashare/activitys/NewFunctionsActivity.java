/*
 * Shows a list of new features in which one row opens P2pUsingHelpActivity and a back button
 * finishes the activity. onCreate sets the layout before initViews, because initViews looks the
 * rows up in it. Every click, back included, is dropped while the base class's isFastClick returns
 * true.
 */
package com.huawei.ideashare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;

/**
 * New functions activity class
 *
 */
public class NewFunctionsActivity extends IdeaShareBaseActivity implements View.OnClickListener{
    private RelativeLayout p2pUsingLayout;
    private ImageView backButton;

    private void initViews() {
        p2pUsingLayout = (RelativeLayout) findViewById(R.id.air_presence_wifi_p2p_using);
        p2pUsingLayout.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.air_presence_new_functions_back_btn);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.air_presence_wifi_p2p_using:
                // wifi p2p using help page
                Logger.info("wifi p2p using help page");
                // The help page is started on top of this screen, so returning from it comes back
                // to this list.
                Intent intent = new Intent(NewFunctionsActivity.this, P2pUsingHelpActivity.class);
                startActivity(intent);
                break;

            case R.id.air_presence_new_functions_back_btn:
                // back list page page
                Logger.info("new functions back");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_presence_new_functions_layout);
        initViews();
    }
}
