package com.fenlalin.signup;

import static com.fenlalin.AppHarness.backend;
import static com.fenlalin.AppHarness.launch;
import static com.fenlalin.AppHarness.nextStarted;
import static com.fenlalin.AppHarness.signUp;
import static com.fenlalin.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenlalin.MainActivity;
import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.mobile.R;
import com.fenlalin.preferences.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Account;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static AlertDialog openLoginDialog(SignupActivity activity, String email, String code) {
        activity.findViewById(R.id.splash_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.login_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.login_code)).setText(code);
        return dialog;
    }

    @Test
    public void loginWithEmailAndCodeOpensMainActivity() throws Exception {
        BackendServer backend = backend();
        Account account = signUp(backend, "alva@mail.com");
        SignupActivity activity = launch();

        openLoginDialog(activity, account.email, account.code).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> nextStarted(activity) != null);

        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("login"));
        assertEquals(account.secret, new PrefsManager(activity).getString("user_id"));
        assertEquals(account.secret, FileManagerHelper.readFromFile(activity));
        assertEquals(account.code, backend.lastRequest("/accounts/login_mobile_user/").form.get("user_code"));
    }
}
