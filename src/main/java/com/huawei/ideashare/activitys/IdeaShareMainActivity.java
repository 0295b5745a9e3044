package com.huawei.ideashare.activitys;

import android.os.Bundle;

import com.huawei.ideashare.R;

/**
 * The main screen.
 */
public class IdeaShareMainActivity extends IdeaShareBaseActivity {
    public static boolean isDataTokenRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ideashare_main_layout);
    }
}
