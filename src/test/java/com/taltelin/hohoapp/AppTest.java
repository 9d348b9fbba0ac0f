package com.taltelin.hohoapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltelin.hohoapp.database.HomeGuideDB;
import com.taltelin.hohoapp.model.homeguide.Guidelist;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.network.NetworkDetector;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.backend.Backend;
import standin.backend.Store;
import standin.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. It drives the app as the host does: the backend stand-in is started
 * before any app class reads utility/URLs, the main looper runs while background work goes on,
 * and each activity the app starts is created from the intent it started. Each test is a new
 * process for the app: what a process keeps in static fields is cleared after it. Graphics are
 * native, as on a device: Robolectric's legacy BitmapFactory throws where Android's returns null.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    static {
        AppHost.androidCallbacks();
        Backend.start();
    }

    @Before
    public void startProcess() throws Exception {
        AppHost.startProcess(RuntimeEnvironment.getApplication());
    }

    @After
    public void endProcess() throws Exception {
        Field receiver = NetworkDetector.class.getDeclaredField("networkStateReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The app sets the process's default locale when it changes language.
        Locale.setDefault(Locale.US);
        // A booking a test set paid is unpaid again for the next test.
        for (Store.Booking booking : Backend.store.bookings) booking.paid = false;
    }

    /** Runs the main looper until the condition holds (or fails after 20 s). */
    public static void runUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while, letting queued work finish. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        runUntil("settle", () -> System.currentTimeMillis() > end);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the app to start an activity, checks its class and creates it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent[] started = new Intent[1];
        runUntil("start of " + expected.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        T activity = launch(expected, started[0]);
        settleBackground();
        return activity;
    }

    /**
     * Runs the main looper until the app's background tasks are done (10 s at most), as a user
     * looks at a new screen before touching it: a screen's own syncs finish first.
     */
    public static void settleBackground() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        do {
            settle(100);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
    }

    /** Starts the app from its launcher and follows it to the screen it settles on. */
    public static <T extends Activity> T startApp(Class<T> expected) {
        launch(SplashScreenActivity.class);
        return follow(expected);
    }

    /** Goes on from the app's start as a guest, and returns the home screen. */
    public static MainActivity guestHome() {
        click(startApp(SignInAllActivity.class), R.id.btnGuest);
        return follow(MainActivity.class);
    }

    /** Signs in from the app's start as the user does, and returns the home screen it reaches. */
    public static MainActivity signIn(String email, String password) {
        SignInAllActivity signIn = startApp(SignInAllActivity.class);
        click(signIn, R.id.btnLoginSignUp);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnSignIn);
        return follow(MainActivity.class);
    }

    /** Taps the home screen's tile of this screen code, as a user does. */
    public static void tapHomeTile(MainActivity main, String screenCode) {
        List<Guidelist> tiles = new HomeGuideDB(main, CommonParamsUtil.getDatabaseName(main)).selectData().getGuidelist();
        int position = 0;
        while (!tiles.get(position).getScreencode().equals(screenCode)) position++;
        RecyclerView list = main.findViewById(R.id.rvHomeGuide);
        list.scrollToPosition(position);
        settle(200);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llItemContent).performClick();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the dialog on screen, or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
