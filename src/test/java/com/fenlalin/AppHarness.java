package com.fenlalin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenlalin.database.DatabaseManager;
import com.fenlalin.payment.AlertHelper;
import com.fenlalin.signup.SignupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.BackendServer;

/**
 * What the tests share: the running backend stand-in, a clean app state, waiting for the app's
 * background requests, and starting the app as a user does.
 */
public final class AppHarness {

    /** The activity started last, for leaveDuringRequest. */
    private static ActivityController<? extends Activity> started;

    private AppHarness() {
    }

    /**
     * Runs the action, which starts a request, and has the user leave (the activity is destroyed,
     * as on a rotation) before the request goes out; then lets its reply come.
     */
    public static void leaveDuringRequest(Runnable action) {
        List<Runnable> requests = new ArrayList<>();
        // Captured tasks are not run, so nothing goes out before the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            action.run();
        } finally {
            // The executor is restored in finally, so an action that throws does not keep later
            // tasks captured.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The activity is taken through pause, stop and destroy in the platform's order before any
        // reply exists.
        started.pause().stop().destroy();
        // Replies run only now, and idle() then delivers what they post to the main looper.
        requests.forEach(Runnable::run);
        idle();
    }

    /** The backend stand-in, started once and emptied for each test. */
    public static BackendServer backend() {
        BackendServer backend = BackendServer.start();
        // The server is shared by all tests, so each one empties it.
        backend.reset();
        return backend;
    }

    /** The app keeps process-wide singletons that would outlive a test's application. */
    public static void resetApp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{DatabaseManager.class, AlertHelper.class}) {
            Field instance = singleton.getDeclaredField("sInstance");
            instance.setAccessible(true);
            // DatabaseManager is closed before being dropped. AlertHelper is only cleared.
            if (instance.get(null) instanceof DatabaseManager) {
                ((DatabaseManager) instance.get(null)).close();
            }
            // Clearing the field keeps the previous test's instance from being seen by the next
            // test.
            instance.set(null, null);
        }
    }

    /** Runs what is due on the main looper: posted UI work, dialogs' show callbacks, transactions. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    public static void waitUntil(BooleanSupplier condition) {
        // The wait is limited to 20 s with 20 ms between checks, which is about 1000 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Posted results are handled before each check.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Starts the launcher activity the way the launcher does. */
    public static SignupActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        started = Robolectric.buildActivity(SignupActivity.class, launch).setup();
        idle();
        return (SignupActivity) started.get();
    }

    /** Starts MainActivity as SignupActivity does for a registered user. */
    public static MainActivity startMain(Intent intent) {
        // The intent keeps its extras and is pointed at MainActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start and resume.
        started = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return (MainActivity) started.get();
    }

    /** The activity the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Signs an account up at the backend as the app's signup screen does, and returns it. */
    public static Account signUp(BackendServer backend, String email) throws Exception {
        // The email is URL-encoded, so "@" is sent as %40.
        postForm("https://api.signup.example/accounts/android/signup/",
                "first_name=Alva+Berg&phone_number=0701234567&city=Stockholm&max_rent=9000&wants_apartment=on&email="
                        + URLEncoder.encode(email, StandardCharsets.UTF_8.name()));
        return backend.account(email);
    }

    /** Posts a form to the backend and returns its 200 answer. */
    public static String postForm(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than 200 fails the test and shows the code.
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(url + " answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
