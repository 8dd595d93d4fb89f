/*
 * Writes the channel and update URLs into the default preferences, then builds the splash screen.
 * It lets the splash delay pass on the main looper, builds whichever activity the splash started,
 * and waits until the channel grid or the offline image is ready. Each capture draws the activity
 * window, and on the main screen any update dialog, into one bitmap. Nothing here starts a server,
 * so one must already be listening at the fixed address.
 */
package ir.vallavio.android.momir.tv.ritv;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.vallavio.android.momir.tv.ritv.activates.SplashScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static ir.vallavio.android.momir.tv.ritv.LocalService.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): the host's part only. Points the app at the stub server of stubs/server,
 * starts the launcher, follows it to the screen it opens, prints what each screen shows and writes it
 * as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * This is a fixed local port, unlike LocalService, which takes whatever port its MockWebServer
     * gets.
     */
    private static final String STUB_SERVER = "http://127.0.0.1:8765";

    @Test
    public void start() throws Exception {
        // commit writes synchronously, so both URLs are stored before the splash screen is created
        // and the app reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("channels_url", STUB_SERVER + "/fa/service/channels")
                .putString("update_url", STUB_SERVER + "/Version/api/RiTv")
                .commit();

        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        show(splash, null, "1-splash");
        // Advances the main looper's clock by 3 s, the delay SplashScreenTest pins down, so the
        // splash starts its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen's class comes from the splash's intent rather than being named here, so
        // the launcher follows whatever the splash opens.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(screen, next).setup().get();
        RecyclerView grid = main.findViewById(R.id.main_recycler);
        View noInternet = main.findViewById(R.id.main_activity_img_internet_connection);
        // Because && binds tighter than ||, this reads: the offline image is visible, or (an
        // adapter is set, rows exist and the last row's image is loaded); waitUntil fails after 10
        // s.
        waitUntil(() -> noInternet.getVisibility() == View.VISIBLE || grid.getAdapter() != null && grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.row_main_stagger_img)).getDrawable() != null);
        // One more simulated second lets posted main-thread work, such as showing an update
        // dialog, run before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Looked up by the tag the app shows ForceUpdateDialog under; the result is null when no
        // update was offered.
        DialogFragment update = (DialogFragment) main.getFragmentManager().findFragmentByTag("ForceUpdateDialog");
        show(main, update == null ? null : update.getDialog(), "2-main");
        // Every adapter position must be laid out, because findViewByPosition returns null for a
        // row off screen and the next line would then throw.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getItemCount(); i++) {
            View row = grid.getLayoutManager().findViewByPosition(i);
            System.out.println("  channel " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.row_main_stagger_txt)).getText()
                    + (((ImageView) row.findViewById(R.id.row_main_stagger_img)).getDrawable() != null ? " (image loaded)" : ""));
        }
        System.out.println("  no-internet image shown: " + (noInternet.getVisibility() == View.VISIBLE));
    }

    /**
     * Renders the activity's whole window, plus the dialog's window if one is given. It prints the
     * dialog message and latest toast, then saves the image as name.png.
     */
    private static void show(Activity activity, Dialog dialog, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; if the width or height is zero,
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen; for example, a 1080x1920 screen and an 800x400
            // dialog give an offset of (140, 760).
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("  dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        // This is the latest toast of the whole run, so one shown on an earlier screen is printed
        // again here.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        File file = new File("target/screens", name + ".png");
        // mkdirs creates target/screens on first use; its result is ignored because the directory
        // may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen: " + file);
    }
}
