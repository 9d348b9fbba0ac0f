/*
 * Stand-in for the Android host (the device that runs the app). It does the host's part and no more:
 * starts the backend stand-in, lets Robolectric create the app's Application and the launcher activity
 * of the manifest, runs the main looper while the app works, follows each activity the app starts,
 * taps what it is told to tap, and prints every screen it reaches (activity name and visible texts)
 * with a screenshot in target/screens/. Like a device, it has an Android id, and Retrofit sees Android (so
 * it hands callbacks to the main thread); the tests use the same two.
 *
 * Logcat: -Dhoho.log=true prints the app's log.
 * Taps: -Dhoho.taps="Guest;Login" taps, in turn, the visible view whose text (or id name) matches.
 * A tap of the form "id=text" types text into the view with that id name first.
 */
package standin.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * On Android, Retrofit hands its callbacks to the main thread; it tells Android from the VM's name, read
     * once when its Platform class loads. Call in the sandbox before the app first builds a Retrofit.
     */
    public static void androidCallbacks() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * What a device has when the app's process starts: a device id, and the content providers of the
     * manifest created (Robolectric creates them only when first asked for).
     */
    @SuppressWarnings("unchecked")
    public static void startProcess(Context app) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f0c2a9e71d3b648");
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        private int screens;
        /** The activities still open, the one in front last. */
        private final List<Activity> stack = new ArrayList<>();

        @Test
        public void start() throws Exception {
            if (Boolean.getBoolean("hoho.log")) ShadowLog.stream = System.out;
            androidCallbacks();
            System.out.println("backend stand-in at " + Backend.start());
            Context app = RuntimeEnvironment.getApplication();
            startProcess(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity current = open(launch);
            List<String> taps = new ArrayList<>();
            for (String tap : System.getProperty("hoho.taps", "").split(";")) {
                if (!tap.trim().isEmpty()) taps.add(tap.trim());
            }
            while (true) {
                Activity next = follow(current);
                if (next != null) {
                    current = next;
                    continue;
                }
                print(current);
                if (taps.isEmpty()) break;
                tap(current, taps.remove(0));
            }
        }

        private Activity open(Intent intent) throws Exception {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
            System.out.println("-> started " + type.getName());
            stack.add(activity);
            return activity;
        }

        /** Runs the app until it starts another activity (returned) or stays quiet for a while. */
        private Activity follow(Activity current) throws Exception {
            long quietSince = System.currentTimeMillis();
            long limit = Long.getLong("hoho.quietMillis", 6000);
            while (System.currentTimeMillis() - quietSince < limit) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    print(current);
                    return open(started);
                }
                // A screen that finishes uncovers the one below it.
                if (current.isFinishing()) {
                    stack.removeIf(Activity::isFinishing);
                    if (!stack.isEmpty()) {
                        print(current);
                        Activity below = stack.get(stack.size() - 1);
                        System.out.println("-> back to " + below.getClass().getName());
                        return below;
                    }
                }
                Thread.sleep(25);
            }
            return null;
        }

        private void tap(Activity activity, String tap) {
            System.out.println("-> tap " + tap);
            View root = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) root = dialog.getWindow().getDecorView();
            if (tap.contains("=")) {
                String[] parts = tap.split("=", 2);
                TextView field = (TextView) find(root, parts[0]);
                if (field == null) field = (TextView) find(activity.getWindow().getDecorView(), parts[0]);
                field.setText(parts[1]);
                return;
            }
            View view = find(root, tap);
            if (view == null) view = find(activity.getWindow().getDecorView(), tap);
            if (view == null) view = scrollTo(activity.getWindow().getDecorView(), activity.getWindow().getDecorView(), tap);
            if (view == null) throw new IllegalStateException("nothing to tap: " + tap);
            // A touch on a view that takes no clicks reaches the nearest ancestor that does.
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
        }

        /** Scrolls each list on screen, row by row, until the view to tap shows. */
        private View scrollTo(View root, View view, String key) {
            if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    list.scrollToPosition(i);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    View found = find(root, key);
                    if (found != null) return found;
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = scrollTo(root, ((ViewGroup) view).getChildAt(i), key);
                    if (found != null) return found;
                }
            }
            return null;
        }

        private View find(View view, String key) {
            if (view.getVisibility() != View.VISIBLE) return null;
            if (view instanceof TextView && key.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
                return view;
            }
            if (view.getId() != View.NO_ID) {
                try {
                    if (key.equals(view.getResources().getResourceEntryName(view.getId()))) return view;
                } catch (RuntimeException ignored) {
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), key);
                    if (found != null) return found;
                }
            }
            return null;
        }

        private void print(Activity activity) throws Exception {
            screens++;
            System.out.println("== screen " + screens + ": " + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finishing)" : ""));
            List<String> texts = new ArrayList<>();
            texts(activity.getWindow().getDecorView(), texts);
            System.out.println("   texts: " + texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                List<String> dialogTexts = new ArrayList<>();
                texts(dialog.getWindow().getDecorView(), dialogTexts);
                System.out.println("   dialog: " + dialogTexts);
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File dir = new File("target/screens");
                dir.mkdirs();
                File file = new File(dir, String.format("%02d-%s.png", screens, activity.getClass().getSimpleName()));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   screenshot: " + file.getPath());
            }
        }

        private void texts(View view, List<String> out) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
            }
        }
    }
}
