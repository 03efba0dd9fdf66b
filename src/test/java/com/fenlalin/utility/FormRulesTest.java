/*
 * Pins UtilityFormFieldsChecker's max-rent bounds and email rules with boundary values, and checks
 * the arguments FragmentSwitcher gives the application-text fragment for each stored signup_mode.
 */
package com.fenlalin.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.fenlalin.AppHarness;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.signup.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The form checks the signup and filter screens rest on, and the arguments FragmentSwitcher
 * gives the application text screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    @Test
    public void maxRentBoundsDependOnTheWantedHousing() {
        // The first flag allows rents from 3000 and the second and third from 7000. The assertion
        // message on the combined case names the first flag as the room.
        assertTrue(UtilityFormFieldsChecker.isMaxRentValid(3000, true, false, false, false));
        assertFalse(UtilityFormFieldsChecker.isMaxRentValid(2999, true, false, false, false));
        assertFalse(UtilityFormFieldsChecker.isMaxRentValid(6999, false, true, false, false));
        assertTrue(UtilityFormFieldsChecker.isMaxRentValid(7000, false, true, false, false));
        assertFalse(UtilityFormFieldsChecker.isMaxRentValid(6999, false, false, true, false));
        // With both the room and the second flag set, the lower minimum of 3000 applies.
        assertTrue("a wanted room keeps the room minimum", UtilityFormFieldsChecker.isMaxRentValid(3000, true, true, false, false));
        assertTrue(UtilityFormFieldsChecker.isMaxRentValid(30000, false, true, false, false));
        // 30000 is the upper bound for either type.
        assertFalse(UtilityFormFieldsChecker.isMaxRentValid(30001, true, false, false, false));
    }

    @Test
    public void emailNeedsNameDomainAndShortTopLevelDomain() {
        // Dots, hyphens and digits in the name part and a subdomain are all accepted.
        assertTrue(UtilityFormFieldsChecker.isEmailValid("alva.berg-1@mail.example.se"));
        assertFalse(UtilityFormFieldsChecker.isEmailValid("alva@mail"));
        // A six-letter top-level domain is rejected.
        assertFalse(UtilityFormFieldsChecker.isEmailValid("alva@mail.museum"));
        // A space in the name part makes the address invalid.
        assertFalse(UtilityFormFieldsChecker.isEmailValid("alva berg@mail.se"));
    }

    /**
     * Idling after setCurrentFragment lets the transaction commit before the fragment is looked up
     * by tag.
     */
    private static Bundle applicationTextArguments(SignupActivity activity, FragmentSwitcher switcher) {
        switcher.setCurrentFragment(FragmentSwitcher.FRAGMENT_APPLICATION_TEXT);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentSwitcher.FRAGMENT_APPLICATION_TEXT).getArguments();
    }

    @Test
    public void applicationTextScreenIsToldHowTheUserSignedUp() throws Exception {
        AppHarness.resetApp();
        SignupActivity signup = AppHarness.launch();
        FragmentSwitcher switcher = new FragmentSwitcher(signup.getSupportFragmentManager(), signup);
        PrefsManager prefs = new PrefsManager(signup);

        Bundle unknown = applicationTextArguments(signup, switcher);
        // With no stored mode, the fragment receives "unknown". Stored "signup_mobile" and
        // "signup_web" arrive as "mobile" and "web".
        assertEquals("signup", unknown.getString("callingActivity"));
        assertEquals("unknown", unknown.getString("signup_mode"));
        prefs.setPref("signup_mode", "signup_mobile");
        assertEquals("mobile", applicationTextArguments(signup, switcher).getString("signup_mode"));
        prefs.setPref("signup_mode", "signup_web");
        assertEquals("web", applicationTextArguments(signup, switcher).getString("signup_mode"));
    }
}
