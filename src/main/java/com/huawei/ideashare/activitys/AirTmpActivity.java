/*
 * Shows nothing itself. On creation it drops the title bar and at once starts the main activity,
 * flagged so that an existing instance of it is brought to the front.
 */
package com.huawei.ideashare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.huawei.airpresenceservice.log.Logger;

/**
 *
 * Temporary Activity
 *
 */
public class AirTmpActivity extends IdeaShareBaseActivity {

    private void returnToMainActivity() {
        Logger.debug("backToMainActivity");
        Intent intent = new Intent(this, IdeaShareMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("AirTmpActivity");
        // Window features have to be requested before any content is set, so this call comes ahead
        // of super.onCreate.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        returnToMainActivity();
    }
}
