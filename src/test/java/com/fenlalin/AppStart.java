package com.fenlalin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalin.signup.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start command (see README), not a test: starts the backend stand-in, then the app from the
 * manifest's launcher activity in Robolectric, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The backend is started before the launch so it is already listening when the first
        // screen comes up.
        BackendServer.start();
        SignupActivity activity = AppHarness.launch();
        System.out.println("First screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped with its whole subtree, so only what a user could see gets
        // printed.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print; views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
