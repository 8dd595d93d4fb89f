/*
 * Checks that the application object has both typefaces loaded. It also checks that the splash
 * screen starts MainActivity and finishes itself at 3 s of simulated time, and not earlier. The
 * delay passes only as the test advances the main looper's clock.
 */
package ir.vallavio.android.momir.tv.ritv;

import android.content.Intent;
import android.os.Looper;

import ir.vallavio.android.momir.tv.ritv.activates.MainActivity;
import ir.vallavio.android.momir.tv.ritv.activates.SplashScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void appLoadsFontsAndSplashOpensMainAfterThreeSeconds() {
        // The fonts are checked before any activity exists, so they must be loaded when the
        // application is created.
        assertNotNull(AppController.getInstance().regularTypeface);
        assertNotNull(AppController.getInstance().boldTypeface);

        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // At 2.9 s, 100 ms short of the delay, nothing may have started yet and the splash must
        // still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The extra 100 ms brings the clock to 3.0 s, when the splash must have started
        // MainActivity and called finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
