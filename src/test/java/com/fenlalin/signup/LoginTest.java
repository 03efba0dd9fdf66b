/*
 * Drives the landing screen's login dialog and forgot-code dialog end to end. setUp resets the
 * app, registers one account with the backend through AppHarness and launches SignupActivity, and
 * most tests then open the login dialog by clicking the landing login button. Where the outcome
 * rests on a backend reply, tests poll with waitUntil for a started intent, a toast text or a
 * changed preference; where only local UI work is involved, idling the main looper is enough.
 * Results are read back from the started intent, PrefsManager, the stored file, Robolectric's
 * toast and log shadows and the requests the backend recorded.
 */
package com.fenlalin.signup;

import static com.fenlalin.AppHarness.backend;
import static com.fenlalin.AppHarness.launch;
import static com.fenlalin.AppHarness.nextStarted;
import static com.fenlalin.AppHarness.signUp;
import static com.fenlalin.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenlalin.AppHarness;
import com.fenlalin.MainActivity;
import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.fragments.signup_funnel.FragmentLanding;
import com.fenlalin.mobile.R;
import com.fenlalin.network.CustomHttpResponse;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.push.PushToken;
import com.fenlalin.utility.FragmentSwitcher;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicStatusLine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.BackendServer;

/**
 * The landing screen's login dialog and its forgot-code dialog, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Rebuilt in setUp before every test, so each test gets its own account and activity.
     */
    private BackendServer backend;
    private Account account;
    private SignupActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before signUp and launch so that both the account and the activity are created
        // against the reset app state.
        AppHarness.resetApp();
        backend = backend();
        account = signUp(backend, "alva@mail.com");
        activity = launch();
    }

    /**
     * The looper is idled so the dialog opened by the click exists before getLatestAlertDialog
     * reads it. The fields are only filled in, which leaves the caller free to press the login or
     * forgot-code button.
     */
    private AlertDialog openLoginDialog(String email, String code) {
        activity.findViewById(R.id.splash_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.login_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.login_code)).setText(code);
        return dialog;
    }

    private String text(int resId) {
        return activity.getString(resId);
    }

    @Test
    public void loginWithEmailAndCodeOpensMainActivity() {
        openLoginDialog(account.email, account.code).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the activity has started something, which happens only after the login reply
        // is handled.
        waitUntil(() -> nextStarted(activity) != null);

        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag travels as the string "true", so it is read with getStringExtra.
        assertEquals("true", next.getStringExtra("login"));
        // The secret is expected both in preferences and in the file; StartTest shows that either
        // one alone counts as a registered user at launch.
        assertEquals(account.secret, new PrefsManager(activity).getString("user_id"));
        assertEquals(account.secret, FileManagerHelper.readFromFile(activity));
        BackendServer.Request request = backend.lastRequest("/accounts/login_mobile_user/");
        assertEquals(account.code, request.form.get("user_code"));
        // The push id must be non-empty, must be mirrored under the PushToken key, and must be the
        // value sent with the login form.
        String pushId = new PrefsManager(activity).getString("push_notification_id");
        assertFalse(pushId.isEmpty());
        assertEquals(pushId, new PrefsManager(activity).getString(PushToken.PUSH_NOTIFICATION_ANDROID_ID));
        assertEquals(pushId, request.form.get("user_android_registration_id"));
        // No captured log line may contain the account's phone number.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(account.phoneNumber)));
    }

    @Test
    public void aPushIdOfAnEarlierAppVersionIsRenewed() {
        PrefsManager prefs = new PrefsManager(activity);
        // Simulates a push id recorded under app version 0. The second launch should replace it,
        // copy the new id into push_notification_id and record version 1.
        prefs.setPref(PushToken.PUSH_NOTIFICATION_ANDROID_ID, "gcm-of-version-0");
        prefs.setPref("appVersion", 0);

        launch();
        // Waits until the stored id is no longer the old value.
        waitUntil(() -> !prefs.getString(PushToken.PUSH_NOTIFICATION_ANDROID_ID).equals("gcm-of-version-0"));

        assertEquals(prefs.getString(PushToken.PUSH_NOTIFICATION_ANDROID_ID), prefs.getString("push_notification_id"));
        // With a default of 0, a missing appVersion key reads as 0 and fails the check.
        assertEquals(1, prefs.getInteger("appVersion", 0));
    }

    @Test
    public void wrongCodeIsToldAndNothingStored() {
        // "000" is not the account's code.
        AlertDialog dialog = openLoginDialog(account.email, "000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(R.string.login_error_not_found).equals(ShadowToast.getTextOfLatestToast()));

        // The dialog stays open so the user can try again.
        assertTrue(dialog.isShowing());
        assertNull(nextStarted(activity));
        // An unset user_id is expected to read as an empty string.
        assertEquals("", new PrefsManager(activity).getString("user_id"));
    }

    @Test
    public void malformedEmailAndEmptyCodeSendNothing() {
        // "alva@mail" has no top-level domain, the same input FormRulesTest rejects, and the code
        // is left empty.
        AlertDialog dialog = openLoginDialog("alva@mail", "");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Validation is local, so idling the looper is enough, with no need to poll.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(text(R.string.email_not_well_formed_error),
                ((EditText) dialog.findViewById(R.id.login_email)).getError().toString());
        // Only the presence of an error on the code field is checked, not its text.
        assertTrue(((EditText) dialog.findViewById(R.id.login_code)).getError() != null);
        // A null lastRequest means no login call reached the backend.
        assertNull(backend.lastRequest("/accounts/login_mobile_user/"));
    }

    @Test
    public void unreadableAccountAnswerIsToldAsNoData() {
        // The landing fragment is fetched by tag so a response can be handed to it directly,
        // without any request.
        FragmentLanding landing = (FragmentLanding) activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentSwitcher.FRAGMENT_LANDING);
        // A 200 answer whose JSON body holds only secret_key, without the other account keys,
        // should be reported as no data and must not open MainActivity.
        landing.onHttpResponse(new CustomHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"),
                "login_mobile_user", "{\"secret_key\": \"abc\"}", "Content-Type: application/json"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(text(R.string.login_error_no_data), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    @Test
    public void forgotCodeFromLoginDialogSendsTheCode() {
        AlertDialog login = openLoginDialog(account.email, "");
        // The negative button of the login dialog opens the forgot-code dialog.
        login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog forgot = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The email typed in the login dialog carries over into the forgot-code dialog.
        assertEquals(account.email, ((EditText) forgot.findViewById(R.id.forgot_email)).getText().toString());

        forgot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(R.string.signup_login_forgot_pass_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The forgot-code request posts the email as the form field "email".
        assertEquals(account.email, backend.lastRequest("/accounts/forgot_mobile_code/").form.get("email"));
    }

    @Test
    public void forgotCodeForUnknownEmailSaysNoSuchUser() {
        // An email with no registered account.
        AlertDialog login = openLoginDialog("nobody@mail.com", "");
        login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The only check is that the no-such-user toast appears.
        waitUntil(() -> text(R.string.user_not_exist_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
