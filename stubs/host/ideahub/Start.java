/*
 * Stand-in for the phone that runs the app: starts it in Robolectric as Android would (the Application from the
 * manifest, then the launcher activity), follows the activities and services it starts, plays the user's steps and
 * prints what the screen shows, with a PNG screenshot of each screen under target/screens/.
 *
 * Steps (one argument, separated by ';'):
 *   click:ID        tap the view with that id (resource entry name)
 *   text:ID=VALUE   type VALUE into the view with that id
 *   back            press back
 *   wait:MS         let MS milliseconds pass (background answers arrive)
 *   start:CLASS     start an activity of the app by class name (as another app or the system would)
 */
package ideahub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Start {
    public static void main(String[] args) {
        // the phone runs in Robolectric's own class loader: hand the steps on as a system property
        System.setProperty("start.steps", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone: one run of the app. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

        private int screenCount;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("started " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            startActivity(launch);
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
                top().onBackPressed();
            } else if (step.startsWith("wait:")) {
                settle(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("click:")) {
                find(step.substring(6)).performClick();
            } else if (step.startsWith("text:")) {
                String[] parts = step.substring(5).split("=", 2);
                ((TextView) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
            } else if (step.startsWith("start:")) {
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), step.substring(6));
                startActivity(intent);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
        }

        private View find(String idName) {
            Activity activity = top();
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = null;
            if (dialog != null && dialog.isShowing()) {
                view = dialog.findViewById(id);
            }
            if (view == null) {
                view = activity.findViewById(id);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
            }
            return view;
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
            long end = System.currentTimeMillis() + millis;
            do {
                shadowOf(Looper.getMainLooper()).idle();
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
                startActivity(intent);
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                    intent.getComponent().getClassName());
                System.out.println("service " + type.getSimpleName() + " " + intent.getAction());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = activities.get(i);
                Activity activity = controller.get();
                while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                    startActivity(intent);
                }
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        }

        @SuppressWarnings("unchecked")
        private void startActivity(Intent intent) throws Exception {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
            System.out.println("activity " + type.getSimpleName());
            for (ActivityController<? extends Activity> controller : activities) {
                Activity running = controller.get();
                if (running.getClass() == type && !running.isDestroyed()
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                    controller.newIntent(intent).resume();
                    return;
                }
            }
            activities.add(Robolectric.buildActivity(type, intent).setup());
        }

        private void show() throws IOException {
            Activity activity = top();
            System.out.println("== " + activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            print(root);
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                root = dialog.getWindow().getDecorView();
                print(root);
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", screenCount++, activity.getClass().getSimpleName()));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot " + png.getPath());
        }

        private void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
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
