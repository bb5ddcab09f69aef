package com.calrivo.servicenow;

import android.os.Looper;
import android.widget.EditText;

import com.calrivo.servicenow.ui.LoginScreen;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logs a seed user in the way the app does: through LoginScreen's form against the instance
 * stand-in, so the tokens, the user's prefs and the chat row are the real ones.
 */
public final class TestLogin {

    private TestLogin() {
    }

    public static void login(String user, String password) {
        standin.StandIns.start();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.login_screen_user_name_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.login_screen_password_edit_text)).setText(password);
        login.findViewById(R.id.login_screen_login_button).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (login.isFinishing()) {
                return;
            }
            assertTrue("login of " + user + " timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
