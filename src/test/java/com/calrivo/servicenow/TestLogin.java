package com.calrivo.servicenow;

import android.widget.EditText;

import com.calrivo.servicenow.ui.LoginScreen;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Logs a seed user in the way the app does: through LoginScreen's form against the instance
 * stand-in, so the tokens, the user's prefs and the chat row are the real ones.
 */
public final class TestLogin {

    private TestLogin() {
    }

    /** Logs in through the form and waits for the screen to finish. */
    public static LoginScreen login(String user, String password) {
        standin.StandIns.start();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        type(login, user, password);
        try {
            ListsScreens.waitFor("login of " + user + " timed out", 20000, login::isFinishing);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return login;
    }

    /**
     * Starts from the stand-ins' seed data, runs AsyncTasks' background part at once (the result
     * is posted to the main looper) and logs the user in.
     */
    public static void loginAfterReset(String user, String password) {
        standin.StandIns.start();
        standin.StandIns.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        login(user, password);
    }

    /** Fills the form and taps the login button. */
    static void type(LoginScreen login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_screen_user_name_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.login_screen_password_edit_text)).setText(password);
        login.findViewById(R.id.login_screen_login_button).performClick();
    }
}
