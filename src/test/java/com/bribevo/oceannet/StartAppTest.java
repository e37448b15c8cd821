/*
 * Drives the app's real launch path under Robolectric and saves a PNG of each screen it reaches.
 * The launcher intent builds LaunchActivity, which is polled on the wall clock until it finishes,
 * and must not finish before two seconds. Each intent recorded by a shadow is then turned into its
 * running activity by start: first LoginActivity, then its not-activated alert, then
 * ActivationActivity. save renders each window as it is reached, so the PNG order follows the
 * control flow.
 */
package com.bribevo.oceannet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bribevo.oceannet.activation.ActivationActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in Robolectric as the launcher does and writes a PNG of each screen it reaches
 * under target/screens/ (README: mvn -B test -Dtest=StartAppTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    /**
     * The view is measured and laid out at exactly 720 by 1280 pixels, which is the configured
     * 360dp by 640dp at xhdpi's factor of two, so the drawing fills the whole bitmap.
     */
    private static void save(View view, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        // mkdirs returns false when the folder already exists, which is harmless here; if the
        // folder cannot be made, the stream below throws instead.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The activity class is found by reflection from the intent's component. An intent without a
     * component throws a NullPointerException, and a class that is not an Activity makes
     * asSubclass throw ClassCastException. setup takes the activity through create, start, resume
     * and visible before it is returned.
     */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theSplashHandsOverToTheLoginAfterTwoSeconds() throws Exception {
        // Robolectric's media player shadow needs media info for every data source; an empty
        // MediaInfo for any source keeps playback calls from failing during setup.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // The clock is read before the launch screen is built, so the two-second check counts
        // setup time as well.
        long started = System.currentTimeMillis();
        Activity launch = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(LaunchActivity.class, launch.getClass());
        save(launch.getWindow().getDecorView(), "1-launch");
        // This waits at most five seconds of wall-clock time in 50 ms steps and leaves early once
        // the screen finishes. The two asserts below then tell a hand-over that came too early
        // (under 2000 ms) apart from one that never came.
        long giveUp = System.currentTimeMillis() + 5000;
        while (!launch.isFinishing() && System.currentTimeMillis() < giveUp) {
            Thread.sleep(50);
        }
        assertTrue(System.currentTimeMillis() - started >= 2000);
        assertTrue(launch.isFinishing());

        // A device that was never activated is sent to the activation screen.
        Activity login = start(shadowOf(launch).getNextStartedActivity());
        assertEquals(LoginActivity.class, login.getClass());
        save(login.getWindow().getDecorView(), "2-login");
        // The latest dialog is cast straight to AlertDialog, so any other dialog type shown last
        // fails the test with a ClassCastException.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        save(alert.getWindow().getDecorView(), "3-login-not-activated");
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the click, so the next started activity
        // has been recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Activity activation = start(shadowOf(login).getNextStartedActivity());
        assertEquals(ActivationActivity.class, activation.getClass());
        save(activation.getWindow().getDecorView(), "4-activation");
    }
}
