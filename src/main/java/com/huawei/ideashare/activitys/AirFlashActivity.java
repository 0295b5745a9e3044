/*
 * Shows a looping loading animation while a connection attempt runs, then always returns to the
 * main screen. onCreate starts the animation, registers this activity for connect-response events
 * and calls startConnection, which reads the stored address, arms a 30-second timeout and launches
 * the connection. Whichever fires first, the response in onEvent or the timer task, sets the
 * shared AppConfig connected and connecting flags and navigates away. The timedOut flag makes a
 * response that arrives after the timeout be ignored, and finish cancels the timer and unregisters
 * the listener.
 */
package com.huawei.ideashare.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.huawei.airpresenceservice.callback.PresenceCallback;
import com.huawei.airpresenceservice.model.ConnectResponse;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.config.ConfigManager;
import com.huawei.ideashare.util.ConnectionLauncher;
import com.huawei.ideashare.util.PropertyLoader;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Activity screen while connecting
 *
 */
public class AirFlashActivity extends Activity implements PresenceCallback {

    private static final int TIMEOUT_SECONDS = 30;
    private static final int MILLIS_PER_SECOND = 1000;

    private boolean timedOut = false;

    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;

    private Timer timer;

    private TimerTask timerTask;

    private void startConnection() {

        AppConfig.getInstance().connecting = true;

        AppConfig.getInstance().init(getApplicationContext());

        String addressId = PropertyLoader.load(this).getProperty("addressId");

        // Only an empty string ends the attempt here, with no timer armed; a missing property
        // (null) does not match and goes on to launch.
        if ("".equals(addressId)) {
            AppConfig.getInstance().connecting = false;
            goToMainActivity();

            return;
        }

        // The timeout is armed before the launch so the 30-second window covers the whole attempt.
        startTimeout();

        int connectType = ConfigManager.getInstance().getConnectType();

        ConnectionLauncher.getInstance().launch(this, addressId, connectType);

    }

    private void startTimeout() {

        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {

                    // Set first so that onEvent drops any connect response arriving after this
                    // point.
                    timedOut = true;

                    AppConfig.getInstance().connected = false;
                    AppConfig.getInstance().connecting = false;
                    goToMainActivity();

                } catch (Exception e) {
                }
            }
        };

        // One-shot delay of 30 * 1000 = 30000 ms; the task runs on the Timer's own thread.
        timer.schedule(timerTask, TIMEOUT_SECONDS*MILLIS_PER_SECOND);

    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, IdeaShareMainActivity.class);
        startActivity(intent);


        loadingAnimation.stop();
        overridePendingTransition(R.anim.air_presence_in_from_right,
                R.anim.air_presence_out_to_left);
        finish();

    }


    @Override
    public void registerCallback() {
        // Event id 100019 is the same id onEvent treats as the connect response.
        AppConfig.getInstance().connectionService.registerListener(100019, this);
    }

    @Override
    public void finish() {
        // Cancelling and unregistering before super.finish stops the timer or a late event from
        // triggering a second navigation after the screen closes.
        cancelTimers();
        unregisterCallback();
        super.finish();
    }

    public void cancelTimers() {

        // The null checks and resets let this run more than once, e.g. from onEvent and then again
        // from finish.
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if(timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    @Override
    public void onEvent(int cbId, Object object) {

        if(timedOut) return;

        // Connect response received
        if (cbId == 100019) {

            // Stop the timer
            cancelTimers();

            ConnectResponse response = (ConnectResponse) object;

            // Result codes 0 and 3 both count as connected; every other code leaves connected
            // false.
            switch (response.resultCode) {
                case 0:
                case 3:
                    AppConfig.getInstance().connected = true;
                    break;
                default:
                    AppConfig.getInstance().connected = false;
                    break;
            }

            // no longer connecting
            AppConfig.getInstance().connecting = false;

            goToMainActivity();
        }

    }

    @Override
    public void unregisterCallback() {
        AppConfig.getInstance().connectionService.unregisterListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.air_flash_activity_layout);

        loadingView = (ImageView)findViewById(R.id.loading);

        loadingView.setImageResource(R.drawable.air_presence_flash_waiting);

        // The cast relies on the drawable set just above being an AnimationDrawable resource.
        loadingAnimation = (AnimationDrawable)loadingView.getDrawable();

        loadingAnimation.start();

        // Registered before startConnection so a response that arrives during the launch is not
        // missed.
        registerCallback();

        startConnection();
    }

}
