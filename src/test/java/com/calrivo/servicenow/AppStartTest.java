/*
 * Finds the launcher activity the same way the system does, from the package's launch intent, and
 * drives it through its lifecycle. It then checks the visible login fields and draws the window
 * into a bitmap. Native graphics mode lets that draw produce real pixels.
 */
package com.calrivo.servicenow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calrivo.servicenow.ui.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: the manifest's launcher activity opens and shows the login form. It also saves what
 * the screen shows to target/screens/launcher.png (the README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This intent is null when the manifest declares no MAIN/LAUNCHER activity for the
        // package, so the assertion fails there.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // The class is loaded from the intent's component by reflection, so the test follows
        // whatever the manifest names.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // and attached and isShown can return true.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(LoginScreen.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.login_screen_user_name_edit_text).isShown());
        assertTrue(activity.findViewById(R.id.login_screen_password_edit_text).isShown());
        assertTrue(activity.findViewById(R.id.login_screen_login_button).isShown());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size; createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/launcher.png");
        // mkdirs creates the folder on the first run and simply returns false when it already
        // exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
