/*
 * Stand-in for the phone that runs the app: starts it in Robolectric as Android would (the Application from the
 * manifest, then the launcher activity), follows the activities and services it starts, plays the user's steps and
 * prints what the screen shows and what the stand-in hub holds, with a PNG screenshot of each screen under
 * target/screens/.
 *
 * Steps (one argument, separated by ';'):
 *   click:ID        tap the view with that id (resource entry name) that the user sees
 *   text:ID=VALUE   type VALUE into the view with that id ({sms}: the verification code the hub texted)
 *   back            press back
 *   wait:MS         let MS milliseconds pass (background answers arrive)
 *   start:CLASS     start an activity of the app by class name (as another app or the system would)
 *   launch          tap the app's icon again (the launcher activity, in the same process)
 *   tap:ID,X,Y      touch the view with that id at (X, Y) in its own pixels
 *   swipe:ID        drag a finger from right to left across the view with that id (pages forward)
 *   mirror:TYPE,AUTH  the IdeaShare SDK's host connects to the hub (mirror control type, this phone's rights) and
 *                   starts mirror control with them
 *   hub-cancel-mirror  the hub cancels the mirror on its side
 *   hub-drop-link   the hub loses the phone and reports the link down
 *   item:TEXT       tap the list item showing TEXT in the open popup list
 * System property start.qualifiers gives the device (Robolectric qualifiers, e.g. xlarge for a tablet).
 */
package ideahub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.idea.ideasharesdk.activity.MirrorControlActivity;
import com.huawei.idea.ideasharesdk.object.ShareAppCastAuthInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class Start {
    public static void main(String[] args) {
        // the phone runs in Robolectric's own class loader: hand the steps on as a system property
        System.setProperty("start.steps", args.length > 0 ? args[0] : "");
        // a service the app binds is created and hands its binder on, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            String[] trace = failure.getTrace().split("\n");
            System.out.println("FAILED: " + String.join("\n", java.util.Arrays.copyOf(trace, Math.min(4, trace.length))));
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone: one run of the app. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

        private int screenCount;

        private int toastCount;

        private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();

        private final Set<Activity> stopped = new HashSet<>();

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String qualifiers = System.getProperty("start.qualifiers");
            if (qualifiers != null) {
                RuntimeEnvironment.setQualifiers(qualifiers);
            }
            System.out.println("started " + app.getClass().getName());
            SystemUi.playbackInRealTime();
            launch();
            settle(300);
            show();
            for (String step : System.getProperty("start.steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("> " + step);
                play(step);
                settle(300);
                show();
            }
        }

        private void play(String step) throws Exception {
            if (step.equals("back")) {
                // Calls onBackPressed on the activity directly instead of dispatching a back key
                // event. An open dialog or popup and any key listener never see the press, unlike
                // on a device, where the dialog or popup in front takes it first.
                top().onBackPressed();
            } else if (step.startsWith("wait:")) {
                settle(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("click:")) {
                find(step.substring(6)).performClick();
            } else if (step.startsWith("text:")) {
                String[] parts = step.substring(5).split("=", 2);
                String value = parts.length > 1 ? parts[1] : "";
                ((TextView) find(parts[0])).setText(value.replace("{sms}", String.valueOf(IdeaHub.get().getPinCode())));
            } else if (step.startsWith("tap:")) {
                String[] parts = step.substring(4).split(",");
                View view = find(parts[0]);
                float x = Float.parseFloat(parts[1]);
                float y = Float.parseFloat(parts[2]);
                long now = SystemClock.uptimeMillis();
                // The events go straight to the view through dispatchTouchEvent, so its parents
                // never get a chance to intercept them, unlike touches a device routes down from
                // the window. This is also why X and Y are in the view's own pixels.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                settle(100);
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
            } else if (step.startsWith("swipe:")) {
                View view = find(step.substring(6));
                float y = view.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f,
                    y, 0));
                for (int i = 1; i <= 10; i++) {
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i,
                        i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, view.getWidth() * (0.9f - 0.08f * i),
                        y, 0));
                }
            } else if (step.startsWith("mirror:")) {
                String[] parts = step.substring(7).split(",");
                ShareAppCastAuthInfo authInfo = ShadowIdeaShareSdkJni.connect(Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]));
                settle(100);
                startActivity(new Intent(RuntimeEnvironment.getApplication(), MirrorControlActivity.class)
                    .putExtra("shareAppCastAuthInfo", authInfo));
            } else if (step.startsWith("item:")) {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                ListView list = (ListView) find(popup.getContentView(), view -> view instanceof ListView, false);
                for (int i = 0; i < list.getCount(); i++) {
                    if (step.substring(5).equals(String.valueOf(list.getItemAtPosition(i)))) {
                        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                        return;
                    }
                }
                throw new IllegalArgumentException("no item " + step.substring(5));
            } else if (step.equals("hub-cancel-mirror")) {
                ShadowIdeaShareSdkJni.cancelMirror();
            } else if (step.equals("hub-drop-link")) {
                // reported as the hub's answer to a disconnect
                IdeaHub.get().disconnect();
            } else if (step.equals("launch")) {
                launch();
            } else if (step.startsWith("start:")) {
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), step.substring(6));
                startActivity(intent);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
        }

        private void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }

        /** The view with that id in the open dialog, popup or screen: the one the user sees, else any. */
        private View find(String idName) {
            Activity activity = top();
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            List<View> roots = new ArrayList<>();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                roots.add(popup.getContentView());
            }
            roots.add(activity.getWindow().getDecorView());
            for (boolean seen : new boolean[] {true, false}) {
                for (View root : roots) {
                    View view = find(root, candidate -> candidate.getId() == id, seen);
                    if (view != null) {
                        return view;
                    }
                }
            }
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }

        /** The first view in the tree that matches, among those the user sees if seen. */
        private View find(View view, Predicate<View> match, boolean seen) {
            if (seen && (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))) {
                return null;
            }
            if (match.test(view)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), match, seen);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private Activity top() {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i).get();
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    return activity;
                }
            }
            throw new IllegalStateException("the app shows no screen");
        }

        /** Lets time pass on the main looper and starts what the app asked the system to start. */
        private void settle(long millis) throws Exception {
            // Main-thread messages run only inside settle, advancing the looper 20 ms after each
            // real 20 ms sleep. Between calls, work posted from background threads waits, unlike
            // on a device, whose main thread runs all the time.
            long end = System.currentTimeMillis() + millis;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                followStarts();
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            followStarts();
        }

        @SuppressWarnings("unchecked")
        private void followStarts() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                route(intent);
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                    intent.getComponent().getClassName());
                System.out.println("service " + type.getSimpleName() + " " + intent.getAction());
                // Each started-service intent builds a fresh service instance, created and given
                // start id 1. Android instead reuses a service that is already running, skips
                // onCreate and passes increasing start ids.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = activities.get(i);
                Activity activity = controller.get();
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                if (asked != null && answered.add(asked)) {
                    allowPermissions(activity, asked);
                }
                ShadowActivity.IntentForResult forResult;
                while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                    // Screens outside the app are answered only by answerForSystem, which replies
                    // to the screen-capture consent alone. Any other system screen requested for a
                    // result never sends one back here.
                    if (!isApps(forResult.intent)) {
                        answerForSystem(activity, forResult.intent);
                    }
                }
                while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                    route(intent);
                }
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    end(controller);
                }
            }
            ActivityController<? extends Activity> top = topController();
            if (top != null && stopped.remove(top.get())) {
                top.restart().resume();
            }
        }

        /** Ends an activity: paused and stopped unless it already is, then destroyed. */
        private void end(ActivityController<? extends Activity> controller) {
            if (!stopped.remove(controller.get())) {
                controller.pause().stop();
            }
            controller.destroy();
            activities.remove(controller);
        }

        private ActivityController<? extends Activity> topController() {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (!activities.get(i).get().isFinishing()) {
                    return activities.get(i);
                }
            }
            return null;
        }

        private boolean isApps(Intent intent) {
            ComponentName component = intent.getComponent();
            return component != null
                && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
        }

        private void route(Intent intent) throws Exception {
            if (isApps(intent)) {
                startActivity(intent);
            } else {
                // Intents for other packages are only printed. No outside app opens, and the app's
                // screen is not paused or stopped, as it would be on a device.
                System.out.println("opens outside the app: " + intent);
            }
        }

        /** The system's permission dialog: the user allows. */
        private void allowPermissions(Activity activity, ShadowActivity.PermissionsRequest asked) {
            System.out.println("  user allows " + String.join(", ", asked.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // Every request is granted without asking. The all-zero results array means
            // PERMISSION_GRANTED for each permission, whereas a device shows a dialog the user may
            // deny.
            int[] results = new int[asked.requestedPermissions.length];
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }

        /** The system's screens: the screen-capture consent is allowed, as the user would. */
        private void answerForSystem(Activity activity, Intent intent) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getClassName().contains("MediaProjectionPermission")) {
                System.out.println("  user allows screen capture");
                shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, SystemUi.allowScreenCapture());
            }
        }

        @SuppressWarnings("unchecked")
        private void startActivity(Intent intent) throws Exception {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
            System.out.println("activity " + type.getSimpleName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0);
            for (int i = 0; i < activities.size(); i++) {
                ActivityController<? extends Activity> controller = activities.get(i);
                // Only the singleTask launch mode is honoured, and it matches by class alone.
                // Intent flags such as FLAG_ACTIVITY_CLEAR_TOP and the singleTop and
                // singleInstance modes are ignored, so those starts push a new instance where
                // Android would not.
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && controller.get().getClass() == type
                    && !controller.get().isFinishing()) {
                    // a single-task activity comes to the front: the ones above it end
                    while (activities.size() > i + 1) {
                        ActivityController<? extends Activity> above = activities.get(activities.size() - 1);
                        above.get().finish();
                        end(above);
                    }
                    if (stopped.remove(controller.get())) {
                        controller.restart();
                    }
                    controller.newIntent(intent).resume();
                    return;
                }
            }
            ActivityController<? extends Activity> previous = topController();
            if (previous != null && !stopped.contains(previous.get())) {
                previous.pause();
            }
            activities.add(Robolectric.buildActivity(type, intent).setup());
            if (previous != null && stopped.add(previous.get())) {
                previous.stop();
            }
        }

        private void show() throws IOException {
            if (topController() == null) {
                System.out.println("== the phone's home screen (no screen of the app)");
                return;
            }
            Activity activity = top();
            System.out.println("== " + activity.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogShown = dialog != null && dialog.isShowing();
            View root = dialogShown ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            // the screen draws its frame (scrolls step on) before the user reads it
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            print(activity.getWindow().getDecorView());
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                System.out.println("-- popup");
                print(popup.getContentView());
            }
            if (dialogShown) {
                System.out.println("-- dialog");
                print(root);
            }
            if (ShadowToast.shownToastCount() > toastCount) {
                toastCount = ShadowToast.shownToastCount();
                System.out.println("-- toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            if (activity instanceof MirrorControlActivity) {
                int[] touch = ShadowIdeaShareSdkJni.getLastTouch();
                System.out.println("hub mirror: mirroring=" + ShadowIdeaShareSdkJni.isMirroring() + " micMuted="
                    + ShadowIdeaShareSdkJni.isMicMuted() + " cameraOff=" + ShadowIdeaShareSdkJni.isCameraOff()
                    + " volume=" + ShadowIdeaShareSdkJni.getVolume() + " brightness="
                    + ShadowIdeaShareSdkJni.getBrightness() + " screen=" + ShadowIdeaShareSdkJni.getProjectedScreen()
                    + " pageDepth=" + ShadowIdeaShareSdkJni.getPageDepth() + " annotations="
                    + ShadowIdeaShareSdkJni.getAnnotations() + " inCall=" + ShadowIdeaShareSdkJni.isInCall()
                    + " lastTouch=" + java.util.Arrays.toString(touch) + " roomPcRights="
                    + ShadowIdeaShareSdkJni.getClientAuth(ShadowIdeaShareSdkJni.ROOM_PC_ID));
            }
            IdeaHub hub = IdeaHub.get();
            System.out.println("hub " + hub.name() + ": connected=" + hub.isConnected() + " call=" + hub.getCallState()
                + " mic=" + hub.getMicState() + " video=" + hub.getVideoState() + " speaker=" + hub.getSpeakerState()
                + " volume=" + hub.getVolume() + " key=" + hub.getLastKeyCode() + " camera=" + hub.getLastCamCommand()
                + " text=" + hub.getEditBoxText() + " dialled=" + hub.getDialledNumber() + " audio="
                + hub.getAudioBytes() + "B pinCode=" + hub.getPinCode() + " upload=" + hub.getUploadedFile());
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", screenCount++, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot " + png.getPath());
        }

        private void print(View view) {
            if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            String id = view.getId() > 0 ? name(view) : null;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  \"" + ((TextView) view).getText() + "\"" + (id != null ? " [" + id + "]" : ""));
            } else if (view.isClickable() && id != null) {
                System.out.println("  [" + id + "]");
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }

        private String name(View view) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
