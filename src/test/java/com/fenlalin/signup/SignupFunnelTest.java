/*
 * Walks SignupActivity's signup steps: setUp resets the app, launches the activity and taps the
 * landing signup button, so each test starts on the rent-info fragment. Helpers fill the rent-info
 * and user-info forms, press the action_update menu item to advance, and test which step is
 * visible by its fragment tag. Tests check the validation errors that keep a step in place, the
 * secret stored once signup succeeds, the application-text counter, the one-time explanation of a
 * too-low rent, and the form fields and paths of the requests the backend receives.
 */
package com.fenlalin.signup;

import static com.fenlalin.AppHarness.idle;
import static com.fenlalin.AppHarness.backend;
import static com.fenlalin.AppHarness.launch;
import static com.fenlalin.AppHarness.nextStarted;
import static com.fenlalin.AppHarness.signUp;
import static com.fenlalin.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.BackendServer;

/**
 * The mobile signup funnel: rent info, user info and application text, against the backend
 * stand-in, and the checks each step makes before it moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupFunnelTest {

    private BackendServer backend;
    private SignupActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        backend = backend();
        activity = launch();
        activity.findViewById(R.id.splash_singup_button).performClick();
        idle();
    }

    /**
     * Needs a fragment registered under the tag that is also visible. A tag with no fragment gives
     * false instead of a null dereference.
     */
    private boolean showing(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * The action_update menu item moves the funnel forward; each step runs its checks when it is
     * pressed and stays put if they fail.
     */
    private void next() {
        shadowOf(activity).clickMenuItem(R.id.action_update);
        idle();
    }

    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The city is chosen and the looper idled before the apartment checkbox is clicked, because
     * rentInfoNeedsACityFirst shows that a click made without a city leaves the box unchecked.
     */
    private void fillRentInfo(int cityPosition, String maxRent) {
        ((Spinner) activity.findViewById(R.id.spinnerCityRentInfo)).setSelection(cityPosition);
        idle();
        activity.findViewById(R.id.rentInfoApartmentCheckbox).performClick();
        setText(R.id.rentInfoMaxRent, maxRent);
    }

    private void fillUserInfo(String name, String email, String phone) {
        setText(R.id.userInfoName, name);
        setText(R.id.userInfoEmail, email);
        setText(R.id.userInfoPhoneNumber, phone);
    }

    @Test
    public void mobileSignupCreatesAccountAndOpensMainActivity() {
        // Spinner position 1 is stored as Stockholm, as checked at the end. 9000 lies inside the
        // apartment bounds of 7000 to 30000 pinned in FormRulesTest.
        fillRentInfo(1, "9000");
        next();
        assertTrue(showing(FragmentSwitcher.FRAGMENT_SIGNUP_USER_INFO));
        // Going back from user info must keep the city chosen on the rent-info step.
        activity.onBackPressed();
        idle();
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerCityRentInfo)).getSelectedItemPosition());
        next();
        assertTrue(showing(FragmentSwitcher.FRAGMENT_SIGNUP_USER_INFO));

        fillUserInfo("Alva Berg", "alva@mail.com", "0701234567");
        next();
        // The application-text step appears only after the signup reply is handled, so the test
        // polls for it.
        waitUntil(() -> showing(FragmentSwitcher.FRAGMENT_APPLICATION_TEXT));
        Account account = backend.account("alva@mail.com");
        // The new account's secret is expected in both preferences and the file, as on login.
        assertEquals(account.secret, new PrefsManager(activity).getString("user_id"));
        assertEquals(account.secret, FileManagerHelper.readFromFile(activity));

        TextView counter = (TextView) activity.findViewById(R.id.CounterResult);
        // The colour is captured before any text is typed, so it can be compared after the counter
        // recovers.
        int normalColor = counter.getCurrentTextColor();
        // 2501 characters is one past the limit, which turns the counter red.
        setText(R.id.applicatontext, "x".repeat(2501));
        assertEquals(Color.RED, counter.getCurrentTextColor());
        setText(R.id.applicatontext, "Quiet nurse, no pets.");
        // The text is 21 characters long and 2500 − 21 = 2479, so the counter shows how many
        // characters remain of 2500.
        assertEquals("2479", counter.getText().toString());
        assertEquals(normalColor, counter.getCurrentTextColor());
        next();
        waitUntil(() -> nextStarted(activity) != null);

        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("true", main.getStringExtra("signup"));
        assertEquals("Stockholm", account.city);
        assertEquals(Integer.valueOf(9000), account.maxRent);
        // Only the apartment box was ticked, so no room flag may be stored.
        assertTrue(account.has("wants_apartment") && !account.has("wants_room"));
        assertEquals("Alva Berg", account.firstName);
        assertEquals("Quiet nurse, no pets.", account.applicationText);
        // The application-text update is addressed by the account secret in its path.
        assertEquals("/accounts/update/application_text/" + account.secret + "/",
                backend.lastRequest("/accounts/update/application_text/").path);
    }

    @Test
    public void rentInfoNeedsACityFirst() {
        CheckBox apartment = (CheckBox) activity.findViewById(R.id.rentInfoApartmentCheckbox);
        apartment.performClick();
        // Without a city, clicking the checkbox leaves it unchecked.
        assertFalse(apartment.isChecked());

        setText(R.id.rentInfoMaxRent, "9000");
        // Pressing next without a city keeps the rent-info step and puts the error on the city
        // label.
        next();
        assertTrue(showing(FragmentSwitcher.FRAGMENT_SIGNUP_PROPERTY_INFO));
        assertEquals(activity.getString(R.string.city_not_selected_error),
                ((TextView) activity.findViewById(R.id.cityTextView_signup)).getError().toString());
    }

    @Test
    public void rentInfoRejectsRentOutsideBoundsForTheChosenType() {
        // 6999 is one below the apartment minimum of 7000.
        fillRentInfo(1, "6999");
        next();
        EditText maxRent = (EditText) activity.findViewById(R.id.rentInfoMaxRent);
        assertEquals(activity.getString(R.string.max_rent_min_value_error), maxRent.getError().toString());

        // 30001 is one above the maximum of 30000.
        maxRent.setText("30001");
        next();
        assertEquals(activity.getString(R.string.max_rent_max_value_error), maxRent.getError().toString());
        assertTrue(showing(FragmentSwitcher.FRAGMENT_SIGNUP_PROPERTY_INFO));

        // More digits than an int holds: too high, when leaving the field and on next.
        maxRent.setText("99999999999");
        // Focusing the field and then the spinner makes the field lose focus, which runs its
        // on-leave check. Next then runs the step's own check, and both must report the value as
        // too high.
        maxRent.requestFocus();
        activity.findViewById(R.id.spinnerCityRentInfo).requestFocus();
        idle();
        next();
        assertEquals(activity.getString(R.string.max_rent_max_value_error), maxRent.getError().toString());
        assertTrue(showing(FragmentSwitcher.FRAGMENT_SIGNUP_PROPERTY_INFO));
    }

    @Test
    public void applicationTextStoredByAReplyAfterTheUserLeft() {
        fillRentInfo(1, "9000");
        next();
        fillUserInfo("Alva Berg", "alva@mail.com", "0701234567");
        next();
        waitUntil(() -> showing(FragmentSwitcher.FRAGMENT_APPLICATION_TEXT));
        setText(R.id.applicatontext, "Quiet nurse, no pets.");

        // The test expects the application-text reply to store the text in preferences and on the
        // account even when the user has left, yet start no MainActivity.
        AppHarness.leaveDuringRequest(this::next);

        assertEquals("Quiet nurse, no pets.", new PrefsManager(activity).getString("application_text"));
        assertEquals("Quiet nurse, no pets.", backend.account("alva@mail.com").applicationText);
        assertNull(nextStarted(activity));
    }

    @Test
    public void tooLowRentExplainedOnceWhenLeavingTheField() {
        // 2000 is below the minimum for either housing type.
        fillRentInfo(1, "2000");
        EditText maxRent = (EditText) activity.findViewById(R.id.rentInfoMaxRent);
        View snackbarPlace = activity.findViewById(R.id.rentInfoSnackbarPosition);

        // Focusing the rent field with a low value shows a snackbar in the placeholder view.
        maxRent.requestFocus();
        assertTrue(snackbarPlace.isShown());
        assertTrue(((ViewGroup) snackbarPlace).getChildCount() > 0);
        // Leaving the field brings up the explanation dialog the first time.
        activity.findViewById(R.id.spinnerCityRentInfo).requestFocus();
        idle();
        AlertDialog explained = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(explained);
        assertTrue(explained.isShowing());
        explained.dismiss();

        // The second time the field is left, the latest dialog is still the dismissed one.
        // isShowing being false therefore means no new dialog appeared, and the preference records
        // that the dialog was already shown.
        maxRent.requestFocus();
        activity.findViewById(R.id.spinnerCityRentInfo).requestFocus();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(new PrefsManager(activity).getBoolean("signup_max_rent_dialog_showed"));
    }

    @Test
    public void userInfoChecksEveryFieldBeforeSending() {
        fillRentInfo(1, "9000");
        next();

        // An empty name, an email with no top-level domain and an empty phone number: every field
        // must report an error.
        fillUserInfo("", "alva@mail", "");
        next();

        assertNotNull(((EditText) activity.findViewById(R.id.userInfoName)).getError());
        assertEquals(activity.getString(R.string.email_not_well_formed_error),
                ((EditText) activity.findViewById(R.id.userInfoEmail)).getError().toString());
        assertNotNull(((EditText) activity.findViewById(R.id.userInfoPhoneNumber)).getError());
        // No signup request may be sent while any field is invalid.
        assertNull(backend.lastRequest("/accounts/android/signup/"));
    }

    @Test
    public void takenEmailOffersToResendTheLoginCode() throws Exception {
        // Registering this email first makes the funnel's signup with the same email run into an
        // existing account.
        Account existing = signUp(backend, "taken@mail.com");
        fillRentInfo(1, "9000");
        next();
        fillUserInfo("Alva Berg", existing.email, "0701234567");
        next();
        // The offer to resend the code appears only after the signup reply, so the test polls
        // until a dialog is showing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.getString(R.string.signup_login_forgot_pass_sent).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(existing.email, backend.lastRequest("/accounts/forgot_mobile_code/").form.get("email"));
        // After the resend, the funnel returns to the landing screen instead of opening
        // MainActivity.
        assertTrue(showing(FragmentSwitcher.FRAGMENT_LANDING));
        assertNull(nextStarted(activity));
    }
}
