/*
 * Keeps a foreground notification up while the screen is shared, using a custom layout that shows
 * the target device name, how long sharing has run, and buttons that open the main activity, stop
 * capture or toggle a bottom control row. On API 26 and above, onCreate builds the RemoteViews,
 * then the Notification that wraps them, starts the foreground state and begins a timer message
 * that reposts itself every three seconds. A locale broadcast and an "open_notification" start
 * intent post messages to the same handler, which changes the shared remoteViews and reposts the
 * shared notification object. updateRemoteViews must run before buildNotification, because the
 * builder captures whatever remoteViews currently references. onStartCommand also turns a
 * projection result carried in an intent into a MediaProjection stored in AppConfig.
 */
package com.huawei.ideashare.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.airpresenceservice.app.AirBaseApp;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;
import com.huawei.ideashare.activitys.IdeaShareMainActivity;
import com.huawei.ideashare.app.AppConfig;

/**
 * MediaCaptureService前台Notification管理类
 */
public class NotificationService extends Service {
    /**
     * The handler uses these message codes to choose its branch, so their values must stay
     * distinct.
     */
    private static final int WHAT_STYLE_CHANGE = 0x102;
    private final int WHAT_UPDATE_TIME = 0x100;
    private final int WHAT_LOCALE_CHANGE = 0x101;

    /**
     * A start intent with this action must carry "resultCode" and "resultData" extras, from which
     * onStartCommand obtains a MediaProjection.
     */
    public static final String ACTION_CREATE_MEDIA_PROJECTION = "com.huawei.ideashare.service.ACTION_CREATE_MEDIA_PROJECTION";
    /**
     * The builder and the channel both use this id, so the notification lands in the channel
     * created here.
     */
    private final String channelId = "ChannelId";
    private final String channelName = "Channel";
    private final String channelDescription = "ChannelDescription";
    /**
     * startForeground and every notify call use this id, so each update replaces the foreground
     * notification instead of adding a new one.
     */
    private final int NOTIFICATION_ID = 1000;

    /**
     * WHAT_STYLE_CHANGE flips this flag, and updateRemoteViews reads it again, so the choice
     * survives a layout rebuild.
     */
    private boolean bottomControllerShown = true;

    private final int UPDATE_DELAY_MS = 3 * 1000;
    /**
     * updateRemoteViews resets this to 0, and each timer or style message adds one. Above 1000 the
     * views are rebuilt, which resets it, so timer ticks alone rebuild about every 1001 × 3 s ≈ 50
     * minutes.
     */
    private int updateCount = 0;

    /**
     * Holds the sharing state the timer last saw. It starts false, so the first tick that finds
     * AppConfig sharing switches to the full layout.
     */
    private boolean sharing = false;

    private RemoteViews remoteViews;
    private long startTimeMillis;
    private localeChangeReceiver localeReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private Notification notification;
    /**
     * Holds the last text written into projection_time. The timer compares against it and sets the
     * view only when the text changes.
     */
    private String projectionTimeText;
    /**
     * buildNotification assigns this. Handler branches call notify on it, which onCreate makes
     * possible by building before posting the first timer message.
     */
    NotificationManager notificationManager;

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void buildNotification() {
        Logger.d("buildNotification");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("IdeaShare")
                .setContentText("正在传屏至" + getDeviceName() + "设备")
                .setCustomContentView(remoteViews)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true)
                .setContent(remoteViews);

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.setShowBadge(false);

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        // Replaces the shared notification. Later notify calls repost this object, together with
        // the remoteViews it captured at build time.
        notification = builder.build();
    }

    /**
     * Creates a fresh RemoteViews whose layout depends on whether AppConfig reports sharing, then
     * wires its click intents. It also reapplies the bottom-row visibility, font sizes and last
     * time text, because a new RemoteViews starts from the layout defaults.
     */
    private void updateRemoteViews() {
        updateCount = 0;
        boolean isSharing = AppConfig.getInstance().isSharing();
        Logger.d("buildRemoteViews.isOpen." + bottomControllerShown + "isSharing" + isSharing);
        if (isSharing) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.ideashare_notification_view_screen_capture_full);
            setNotificationMessage(remoteViews);
        } else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.ideashare_notification_view_screen_capture);
            remoteViews.setTextViewText(R.id.ideashare_application_name, getString(R.string.air_presence_app_name));
        }
        // A tap comes back to this service as an "open_notification" start command, which posts
        // WHAT_STYLE_CHANGE to toggle the bottom row.
        Intent intent = new Intent(this, NotificationService.class);
        intent.setAction("open_notification");
        // Apps targeting Android 12 must state whether a PendingIntent is mutable, so
        // FLAG_IMMUTABLE is set on each of the three.
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.notification_open_close, pendingIntent);

        // Both activity intents target the same component and differ only in extras, which
        // Intent.filterEquals ignores. Request codes 0 and 2 keep them separate PendingIntents;
        // with FLAG_UPDATE_CURRENT a shared code would overwrite one intent's extras with the
        // other's.
        Intent openMainAppIntent = new Intent(this, IdeaShareMainActivity.class);
        openMainAppIntent.putExtra("MediaCaptureService.actionType", "MediaCaptureService.openMainApp");
        PendingIntent openPendingIntent = PendingIntent.getActivity(this, 0, openMainAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.open_App, openPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.return_application, openPendingIntent);

        Intent stopIntent = new Intent(this, IdeaShareMainActivity.class);
        stopIntent.putExtra("MediaCaptureService.actionType", "MediaCaptureService.stopScreenCapture");
        PendingIntent pendingStopIntent = PendingIntent.getActivity(this, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.stop_transmission, pendingStopIntent);

        // The new RemoteViews does not keep the earlier toggle, so bottomControllerShown is
        // applied again here.
        int viewVisibility = bottomControllerShown ? View.VISIBLE : View.GONE;
        remoteViews.setViewVisibility(R.id.show_bt, viewVisibility);

        // The sp sizes shrink as the system font scale grows, which damps the scaling. At
        // fontScale 1.3 the ≥1.2 band applies: the time text is 11 sp × 1.3 ≈ 14.3 dp and the
        // other texts 13 sp × 1.3 ≈ 16.9 dp.
        float fontScale = AirBaseApp.getInstance().getResources().getConfiguration().fontScale;
        Logger.d("buildRemoteViews.fontScale:" + fontScale);
        if (fontScale >= 2) { // 按系统规则设置字体大小
            remoteViews.setTextViewTextSize(R.id.projection_time, TypedValue.COMPLEX_UNIT_SP, 9);
            remoteViews.setTextViewTextSize(R.id.notification_message_tv, TypedValue.COMPLEX_UNIT_SP, 11);
            remoteViews.setTextViewTextSize(R.id.stop_transmission, TypedValue.COMPLEX_UNIT_SP, 11);
            remoteViews.setTextViewTextSize(R.id.open_App, TypedValue.COMPLEX_UNIT_SP, 11);
        } else if (fontScale >= 1.5) {
            remoteViews.setTextViewTextSize(R.id.projection_time, TypedValue.COMPLEX_UNIT_SP, 10);
            remoteViews.setTextViewTextSize(R.id.notification_message_tv, TypedValue.COMPLEX_UNIT_SP, 12);
            remoteViews.setTextViewTextSize(R.id.stop_transmission, TypedValue.COMPLEX_UNIT_SP, 12);
            remoteViews.setTextViewTextSize(R.id.open_App, TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (fontScale >= 1.2) {
            remoteViews.setTextViewTextSize(R.id.projection_time, TypedValue.COMPLEX_UNIT_SP, 11);
            remoteViews.setTextViewTextSize(R.id.notification_message_tv, TypedValue.COMPLEX_UNIT_SP, 13);
            remoteViews.setTextViewTextSize(R.id.stop_transmission, TypedValue.COMPLEX_UNIT_SP, 13);
            remoteViews.setTextViewTextSize(R.id.open_App, TypedValue.COMPLEX_UNIT_SP, 13);
        } else if (fontScale >= 1) {
            remoteViews.setTextViewTextSize(R.id.projection_time, TypedValue.COMPLEX_UNIT_SP, 12);
            remoteViews.setTextViewTextSize(R.id.notification_message_tv, TypedValue.COMPLEX_UNIT_SP, 14);
            remoteViews.setTextViewTextSize(R.id.stop_transmission, TypedValue.COMPLEX_UNIT_SP, 14);
            remoteViews.setTextViewTextSize(R.id.open_App, TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            remoteViews.setTextViewTextSize(R.id.projection_time, TypedValue.COMPLEX_UNIT_SP, 13);
            remoteViews.setTextViewTextSize(R.id.notification_message_tv, TypedValue.COMPLEX_UNIT_SP, 15);
            remoteViews.setTextViewTextSize(R.id.stop_transmission, TypedValue.COMPLEX_UNIT_SP, 15);
            remoteViews.setTextViewTextSize(R.id.open_App, TypedValue.COMPLEX_UNIT_SP, 15);
        }
        // Restores the last elapsed-time text so a rebuild does not show the layout's placeholder.
        remoteViews.setTextViewText(R.id.projection_time, projectionTimeText);
    }

    /**
     * 获取传屏持续时间
     */
    private String getElapsedTimeText() {
        // Counts whole minutes since onCreate set startTimeMillis. mins is the remainder within
        // the hour, and a non-zero hour count, taken modulo 24, replaces the minute text entirely.
        // Example: 125 minutes gives mins 5 and hour 2, and the result is "2" plus the hour
        // suffix. Under one minute gives the just-now text.
        long elapsedTime = (System.currentTimeMillis() - startTimeMillis) / (1000 * 60);
        long mins = elapsedTime % 60;
        String tips = String.valueOf(mins);
        if (mins < 1) {
            tips = getString(R.string.ideashare_just_now);
        } else {
            tips = tips + getString(R.string.ideashare_minutes_ago);
        }

        long hour = (elapsedTime / 60) % 24;
        if (hour != 0) {
            tips = String.valueOf(hour) + getString(R.string.ideashare_hour_ago);
        }
        return tips;
    }

    /**
     * 获取设备名称
     */
    @NonNull
    private String getDeviceName() {
        // Returns "" when no device is connected or its name is null or empty, so callers never
        // get null.
        String deviceName = "";
        if (AppConfig.getInstance().connectedDevice != null) {
            deviceName = AppConfig.getInstance().connectedDevice.deviceName;
        }
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        return "";
    }

    /**
     * Goes through the application context, so any caller can stop the service without holding a
     * Context; onDestroy then removes the notification.
     */
    public static void stopNotificationService() {
        Logger.d("MediaCaptureService.stopService()");
        Intent service = new Intent(AirBaseApp.getInstance(), NotificationService.class);
        AirBaseApp.getInstance().stopService(service);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("NotificationService.onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("NotificationService.onCreate");
        // Fixes the starting point for the elapsed-time text for the life of this instance.
        startTimeMillis = System.currentTimeMillis();

        // Below API 26 none of this runs: no foreground notification, no timer and no locale
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.d("startForegroundService");
            // Sets the time text before the first updateRemoteViews so the initial layout shows
            // the app name.
            projectionTimeText = getString(R.string.air_presence_app_name);
            updateRemoteViews();
            buildNotification();
            // Must follow buildNotification, which creates the notification object passed here.
            startForeground(NOTIFICATION_ID, notification);
            // The first timer tick comes after three seconds; each tick then schedules the next.
            handler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, UPDATE_DELAY_MS);
            IntentFilter intentFilter = new IntentFilter("com.huawei.ideashare.locale.change");
            localBroadcastManager = LocalBroadcastManager.getInstance(NotificationService.this);
            localeReceiver = new localeChangeReceiver();
            // A LocalBroadcastManager registration only receives broadcasts sent inside this
            // process.
            localBroadcastManager.registerReceiver(localeReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("MediaCaptureService onDestroy");
        if (null != handler) {
            handler.removeMessages(WHAT_UPDATE_TIME);
            handler.removeMessages(WHAT_LOCALE_CHANGE);
        }
        // This is null only when onCreate skipped setup below API 26.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localeReceiver);
        }
        // Passing true also removes the notification from the shade.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("open_notification".equals(action)) {
                Logger.e("MediaCaptureService.bottomController.show." + bottomControllerShown);
                // 在此处收到拉起
                handler.sendEmptyMessage(WHAT_STYLE_CHANGE);
            } else if (ACTION_CREATE_MEDIA_PROJECTION.equals(action)) {
                int resultCode = intent.getIntExtra("resultCode", -1);
                Intent data = null;
                try {
                    // If the parcelled result cannot be unmarshalled, the method logs it and
                    // returns before any projection is created.
                    data = intent.getParcelableExtra("resultData");
                } catch (BadParcelableException e) {
                    Logger.error("onStartCommand getExtra data error");
                    return START_STICKY;
                }
                MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // The resulting projection is published through AppConfig.
                MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                AppConfig.getInstance().setMediaProjection(mediaProjection);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Removes any pending tick before sending one at once, so the display
                    // refreshes now and only one timer chain remains.
                    handler.removeMessages(WHAT_UPDATE_TIME);
                    handler.sendEmptyMessage(WHAT_UPDATE_TIME);
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Only forwards the broadcast to the handler, so the rebuild runs serially with the other
     * handler work.
     */
    public class localeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("localeChangeReceiver");
            if (null != handler) {
                handler.sendEmptyMessage(WHAT_LOCALE_CHANGE);
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, the main
     * thread. All messages therefore run one at a time there, and the shared fields are not
     * touched concurrently.
     */
    final Handler handler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.O)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (WHAT_STYLE_CHANGE == msg.what) {
                Logger.d("WHAT_NOTIFICATION_STYLE_CHANGE");
                // Style toggles count toward the rebuild threshold just as timer ticks do.
                updateCount++;
                bottomControllerShown = !bottomControllerShown;

                int viewVisibility = bottomControllerShown ? View.VISIBLE : View.GONE;
                // Edits the RemoteViews already held by the notification, then reposts that same
                // object so the change appears.
                remoteViews.setViewVisibility(R.id.show_bt, viewVisibility);
                notificationManager.notify(NOTIFICATION_ID, notification);
            } else if (WHAT_LOCALE_CHANGE == msg.what) {
                Logger.d("WHAT_NOTIFICATION_LOCALE_CHANGE");
                // 更新语言
                updateRemoteViews();
                // Rebuilding reloads layout strings under the new locale, and the two button
                // labels are then set from the current resources.
                buildNotification();
                remoteViews.setTextViewText(R.id.stop_transmission, getString(R.string.ideashare_end_screen_transfer));
                remoteViews.setTextViewText(R.id.open_App, getString(R.string.ideashare_open_application));
                if (!TextUtils.isEmpty(projectionTimeText)) {
                    remoteViews.setTextViewText(R.id.projection_time, projectionTimeText);
                }
                // Resetting the cached text to the bare app name makes the forced tick below see a
                // difference and rewrite the time text in the new language.
                projectionTimeText = getString(R.string.air_presence_app_name);
                handler.removeMessages(WHAT_UPDATE_TIME);
                handler.sendEmptyMessage(WHAT_UPDATE_TIME);
            } else if (WHAT_UPDATE_TIME == msg.what) {
                updateCount++;
                boolean isSharing = AppConfig.getInstance().isSharing();
                // When the sharing state changes, the layout switches between the full and the
                // short variant.
                if (isSharing != sharing) {
                    // 同步布局状态
                    sharing = isSharing;
                    updateRemoteViews();
                    buildNotification();
                }
                // Rebuilding resets updateCount to 0, so this fires once per roughly 1000
                // messages, not on every later tick.
                if (updateCount > 1000) {
                    updateRemoteViews();
                    buildNotification();
                }
                // Example: the app name, a space, then "5" with the minutes suffix after five
                // minutes of sharing.
                String tips = getString(R.string.air_presence_app_name) + " " + getElapsedTimeText();
                if (!tips.equals(projectionTimeText)) {
                    remoteViews.setTextViewText(R.id.projection_time, tips);
                    projectionTimeText = tips;
                }
                // Reposts on every tick, even when the text is unchanged.
                notificationManager.notify(NOTIFICATION_ID, notification);
                // Clearing before rescheduling leaves exactly one pending tick.
                handler.removeMessages(WHAT_UPDATE_TIME);
                handler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, UPDATE_DELAY_MS);
            }
        }
    };

    /**
     * Trims the device name and shortens any name over 20 characters to its first 16 plus "...". A
     * 25-character name, for example, becomes 19 characters. The 1.2× size span starts after the
     * prefix and covers only the name, so it grows the name text alone.
     */
    private void setNotificationMessage(RemoteViews remoteViews) {
        String deviceName = getDeviceName().trim();
        if (deviceName.length() > 20) {
            deviceName = deviceName.substring(0, 16) + "...";
        }
        String messagePrefix = getString(R.string.ideashare_uploading_screen_to) + "  ";
        String messageSuffix = "  " + getString(R.string.ideashare_device);
        SpannableStringBuilder ssb = new SpannableStringBuilder(messagePrefix + deviceName + messageSuffix);
        RelativeSizeSpan rss = new RelativeSizeSpan(1.2f);
        ssb.setSpan(rss, messagePrefix.length(), messagePrefix.length() + deviceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remoteViews.setTextViewText(R.id.notification_message_tv, ssb);
    }
}
