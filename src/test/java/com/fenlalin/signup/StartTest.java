/*
 * Checks what SignupActivity shows at launch depending on a stored user secret. With none, it
 * shows the landing buttons and stores a new random id; with a secret in the file or only in
 * preferences, it shows the splash fragment, and from the file case MainActivity follows one
 * second later. setUp calls resetApp before each test.
 */
package com.fenlalin.signup;

import static com.fenlalin.AppHarness.launch;
import static com.fenlalin.AppHarness.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.fenlalin.AppHarness;
import com.fenlalin.MainActivity;
import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.mobile.R;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.utility.FragmentSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
    }

    @Test
    public void newUserGetsLandingScreenAndRandomId() {
        SignupActivity activity = launch();

        Button login = (Button) activity.findViewById(R.id.splash_login_button);
        Button signup = (Button) activity.findViewById(R.id.splash_singup_button);
        assertTrue(login.isShown() && signup.isShown());
        assertEquals("Login", login.getText().toString());
        // The generated random user id is 20 characters long.
        assertEquals(20, new PrefsManager(activity).getString("random_user_id").length());
        assertNull(nextStarted(activity));
    }

    @Test
    public void storedUserSeesSplashThenMainActivityAfterOneSecond() {
        // The secret is written only to the file, with none in preferences.
        FileManagerHelper.writeToFile("secret-from-config", RuntimeEnvironment.getApplication());
        SignupActivity activity = launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(FragmentSwitcher.FRAGMENT_SPLASH).isVisible());
        // The landing login button is not in the layout, so findViewById gives null.
        assertNull(activity.findViewById(R.id.splash_login_button));
        // Nothing is started before the delay has passed.
        assertNull(nextStarted(activity));

        // Advancing the main looper's clock by one second runs the delayed start, and the activity
        // finishes so back does not return to the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userIdInPreferencesAloneCountsAsRegistered() {
        // The secret is stored only in preferences, with no file written.
        new PrefsManager(RuntimeEnvironment.getApplication()).setPref("user_id", "secret-from-prefs");
        SignupActivity activity = launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(FragmentSwitcher.FRAGMENT_SPLASH).isVisible());
    }
}
