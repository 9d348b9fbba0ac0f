/*
 * Stand-in for the Android host (the device that runs the app). It does the host's part and no more:
 * starts the backend stand-in, lets Robolectric create the app's Application and the launcher activity
 * of the manifest, runs the main looper while the app works, follows each activity the app starts,
 * taps what it is told to tap, and prints every screen it reaches (activity name and visible texts)
 * with a screenshot in target/screens/. Like a device, it has an Android id, and Retrofit sees Android (so
 * it hands callbacks to the main thread); the tests use the same two. Between screens it does a device's
 * part: each started screen gets its own copy of the intent, the covered one is paused and stopped, and a
 * closing screen hands its result to the one below it, which is restarted and resumed.
 *
 * Logcat: -Dhoho.log=true prints the app's log.
 * Taps: -Dhoho.taps="Guest;Login" taps, in turn, the visible view whose text (or id name) matches.
 * A tap of the form "id=text" types text into the view with that id name (or turns a picker to the entry
 * that shows the text); "back" presses Back.
 * -Dhoho.quietMillis (1000) is how long a screen stays unchanged before the next tap.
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
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
        /** The screens still open, the one in front last. */
        private final List<Screen> stack = new ArrayList<>();
        private Bitmap frame;

        /** An open screen: its activity's controller, the request it answers (-1 for none), whether it is stopped. */
        private static class Screen {
            ActivityController<Activity> controller;
            int requestCode;
            boolean stopped;
        }

        @Test
        public void start() throws Exception {
            if (Boolean.getBoolean("hoho.log")) ShadowLog.stream = System.out;
            androidCallbacks();
            System.out.println("backend stand-in at " + Backend.start());
            Context app = RuntimeEnvironment.getApplication();
            startProcess(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity current = open(launch, -1);
            List<String> taps = new ArrayList<>();
            for (String tap : System.getProperty("hoho.taps", "").split(";")) {
                if (!tap.trim().isEmpty()) taps.add(tap.trim());
            }
            int misses = 0;
            while (true) {
                Activity next = follow(current);
                if (next == null) {
                    System.out.println("-> the app closed");
                    break;
                }
                if (next != current) {
                    current = next;
                    continue;
                }
                print(current);
                if (taps.isEmpty()) break;
                // A user waits for what to tap to show.
                if (tap(current, taps.get(0))) {
                    System.out.println("-> tapped " + taps.remove(0));
                    misses = 0;
                } else if (++misses < 5) {
                    System.out.println("-> waiting for " + taps.get(0));
                } else {
                    throw new IllegalStateException("nothing to tap: " + taps.get(0));
                }
            }
        }

        /** Starts a screen over the one in front, which is paused, and stopped unless the new one is translucent. */
        private Activity open(Intent intent, int requestCode) throws Exception {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Screen screen = new Screen();
            // Each screen gets its own copy of the intent: on a device it travels as a parcel.
            @SuppressWarnings("unchecked")
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) type, parcelled(intent));
            screen.controller = controller;
            screen.requestCode = requestCode;
            Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) below.controller.pause();
            Activity activity = controller.setup().get();
            System.out.println("-> started " + type.getName());
            stack.add(screen);
            TypedArray style = activity.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
            if (below != null && !style.getBoolean(0, false)) {
                below.controller.stop();
                below.stopped = true;
            }
            style.recycle();
            if (below != null && below.controller.get().isFinishing()) {
                stack.remove(below);
                if (!below.stopped) below.controller.stop();
                below.controller.destroy();
            }
            return activity;
        }

        /**
         * Closes the finishing screen in front: the one below is restarted if it was stopped, gets the result
         * if it asked for one, and is resumed; the closed one is then stopped and destroyed.
         */
        private Activity close(Screen closing) {
            stack.remove(closing);
            closing.controller.pause();
            Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                if (below.stopped) below.controller.restart();
                below.stopped = false;
                if (closing.requestCode >= 0) {
                    Intent data = shadowOf(closing.controller.get()).getResultIntent();
                    shadowOf(below.controller.get()).callOnActivityResult(closing.requestCode,
                            shadowOf(closing.controller.get()).getResultCode(), data == null ? null : parcelled(data));
                }
                below.controller.resume().postResume();
                System.out.println("-> back to " + below.controller.get().getClass().getName());
            }
            closing.controller.stop().destroy();
            return below == null ? null : below.controller.get();
        }

        private static Intent parcelled(Intent intent) {
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            copy.setExtrasClassLoader(AppHost.class.getClassLoader());
            return copy;
        }

        /**
         * Runs the app until it starts another activity or the one in front closes (the one now in front
         * returned, null when none is left), or until its screen has not changed for a while and shows no
         * loading icon, as a user waits before a tap (current returned). Like a device, its clock follows the
         * real one and it draws the window meanwhile, which moves what animates on drawing (the drawer).
         */
        private Activity follow(Activity current) throws Exception {
            long limit = Long.getLong("hoho.quietMillis", 1000);
            long begun = System.currentTimeMillis();
            long last = begun;
            long quietSince = begun;
            String seen = null;
            while (System.currentTimeMillis() - begun < 60 * limit) {
                Thread.sleep(25);
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                View root = current.getWindow().getDecorView();
                if (root.getWidth() > 0 && root.getHeight() > 0) {
                    if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                        frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                    root.draw(new Canvas(frame));
                }
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) {
                    int requestCode = shadowOf(current).getNextStartedActivityForResult().requestCode;
                    if (started.getComponent() != null) {
                        print(current);
                        return open(started, requestCode);
                    }
                }
                Screen front = stack.get(stack.size() - 1);
                if (front.controller.get().isFinishing()) {
                    print(front.controller.get());
                    return close(front);
                }
                List<String> state = new ArrayList<>();
                boolean busy = texts(root, state);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) busy |= texts(dialog.getWindow().getDecorView(), state);
                if (busy || !state.toString().equals(seen)) {
                    seen = state.toString();
                    quietSince = now;
                } else if (now - quietSince >= limit) {
                    break;
                }
            }
            return current;
        }

        /** Taps as told; false when there is nothing to tap yet. */
        private boolean tap(Activity activity, String tap) {
            View root = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) root = dialog.getWindow().getDecorView();
            if (tap.equals("back")) {
                // The device's Back key goes to the window in front: a dialog that shows, else the screen.
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null && dialog.isShowing()) dialog.dispatchKeyEvent(key);
                    else activity.dispatchKeyEvent(key);
                }
                return true;
            }
            if (tap.contains("=")) {
                String[] parts = tap.split("=", 2);
                View field = find(root, parts[0]);
                if (field == null) field = find(activity.getWindow().getDecorView(), parts[0]);
                if (field instanceof NumberPicker) {
                    // A picker is turned to the entry that shows the text.
                    NumberPicker picker = (NumberPicker) field;
                    int entry = Arrays.asList(picker.getDisplayedValues()).indexOf(parts[1]);
                    if (entry < 0) return false;
                    picker.setValue(picker.getMinValue() + entry);
                    return true;
                }
                if (field == null) return false;
                ((TextView) field).setText(parts[1]);
                return true;
            }
            View view = find(root, tap);
            if (view == null) view = find(activity.getWindow().getDecorView(), tap);
            if (view == null) view = scrollTo(activity.getWindow().getDecorView(), activity.getWindow().getDecorView(), tap);
            if (view == null) return false;
            // A touch on a view that takes no clicks reaches the nearest ancestor that does.
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
            return true;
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

        /** Adds the visible texts; true when a view still animates, as a loading icon turns while the app works. */
        private boolean texts(View view, List<String> out) {
            if (view.getVisibility() != View.VISIBLE) return false;
            boolean animating = view.getAnimation() != null && !view.getAnimation().hasEnded();
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) animating |= texts(group.getChildAt(i), out);
            }
            return animating;
        }
    }
}
