/*
 * Drives MainActivity against a fresh LocalService in each test. The tests cover listing channels
 * with their images, pull-to-refresh, the offline and server-down states, opening a channel, the
 * startup version log, and the update dialog. Each test builds its LocalService before calling
 * open(), because the constructor writes the URLs the activity reads, and stopService shuts the
 * server down afterwards. Rows are read by adapter position through the layout manager.
 */
package ir.vallavio.android.momir.tv.ritv;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.vallavio.android.momir.tv.ritv.activates.MainActivity;
import ir.vallavio.android.momir.tv.ritv.activates.VideoViewActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static ir.vallavio.android.momir.tv.ritv.LocalService.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private LocalService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView grid;
    private ImageView noInternetImage;

    private void open() {
        // setup runs the activity through create, start and resume, so loading has already begun
        // when the views are looked up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.main_recycler);
        noInternetImage = activity.findViewById(R.id.main_activity_img_internet_connection);
    }

    private String title(int index) {
        // If the row at index is not laid out, findViewByPosition returns null and this throws.
        return ((TextView) grid.getLayoutManager().findViewByPosition(index).findViewById(R.id.row_main_stagger_txt)).getText().toString();
    }

    private boolean gridShows(int count) {
        // All three counts must match, so a grid whose adapter has the items but has not laid out
        // the rows yet does not count.
        return grid.getAdapter() != null && grid.getAdapter().getItemCount() == count && grid.getChildCount() == count;
    }

    private void swipeDown(View view) {
        long time = SystemClock.uptimeMillis();
        // A synthetic drag: down at y=10, then 20 moves at y=20, 60, …, 780, then up at 800, with
        // rising timestamps, which is enough for SwipeRefreshLayout to start refreshing.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    @After
    public void stopService() throws IOException {
        service.server.shutdown();
    }

    @Test
    public void showsEveryChannelWithItsImageAndHidesTheWheel() throws Exception {
        service = new LocalService("شبکه اول", "شبکه دو", "شبکه پنج");
        open();
        // Waits for the third row's image as well, because images arrive after the rows.
        waitUntil(() -> gridShows(3) && ((ImageView) grid.getChildAt(2).findViewById(R.id.row_main_stagger_img)).getDrawable() != null);

        // Channels are laid out in three columns.
        assertEquals(3, ((android.support.v7.widget.StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("شبکه یک", title(0));
        assertEquals("شبکه دو", title(1));
        assertEquals("شبکه تهران", title(2));
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.row_main_stagger_img)).getDrawable());
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_activity_progress).getVisibility());
        assertEquals(View.INVISIBLE, noInternetImage.getVisibility());
    }

    @Test
    public void pullToRefreshClearsTheGridAndLoadsItAgain() throws Exception {
        service = new LocalService("شبکه اول", "شبکه دو");
        open();
        waitUntil(() -> gridShows(2));
        // The served list changes only after the first load, so rows that come from the refresh
        // can be told apart.
        service.channels = service.channelsJson("شبکه سه", "شبکه چهار", "شبکه پنج");

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        swipeDown(swipe);
        // The drag alone puts the layout into its refreshing state.
        assertTrue(swipe.isRefreshing());
        // the host draws no frames, so the spinner's move ends here, as its last frame would end it
        ReflectionHelpers.callInstanceMethod(swipe.getChildAt(swipe.getChildCount() - 1), "onAnimationEnd");
        Thread.sleep(500); // the answer comes in on OkHttp's thread; the grid's list may change only on the main thread
        // Checked before the main looper is idled again, so the cleared list is seen before the
        // new rows are applied.
        assertEquals(0, grid.getAdapter().getItemCount());

        waitUntil(() -> gridShows(3));
        assertEquals("شبکه سه", title(0));
        // The refreshing flag is reset once the new list is in.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void offlineShowsTheImageAndAToast() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check reports offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        service = new LocalService("شبکه اول");
        // The server also drops every request, so nothing could load even if a call were made.
        service.down = true;
        open();

        // Checked right after open without waiting, so the offline image and toast must be set
        // during setup itself.
        assertEquals(View.VISIBLE, noInternetImage.getVisibility());
        assertTrue(ShadowToast.showedToast("شما به اینترنت متصل نیستید!"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_activity_progress).getVisibility());
    }

    @Test
    public void serviceDownShowsTheImageReportsTheUpdateFailureAndATapLoadsAgain() throws Exception {
        service = new LocalService("شبکه اول", "شبکه دو");
        // Here the network reports as connected, but each request is dropped, so the error comes
        // from the failed calls.
        service.down = true;
        open();

        waitUntil(() -> noInternetImage.getVisibility() == View.VISIBLE);
        assertEquals("شما به دیتای پارسان متصل نیستید!", ShadowToast.getTextOfLatestToast());
        // The failed update check goes through FirebaseCrash.report, which logs at ERROR under the
        // tag "FirebaseCrash" with the IOException attached.
        waitUntil(() -> ShadowLog.getLogsForTag("FirebaseCrash").stream().anyMatch(log -> log.type == Log.ERROR && log.throwable instanceof IOException));

        service.down = false;
        // Tapping the offline image must retry the load, now that the server answers.
        noInternetImage.performClick();
        waitUntil(() -> gridShows(2));
        assertEquals(View.INVISIBLE, noInternetImage.getVisibility());
    }

    @Test
    public void tapOnAChannelOpensThePlayerForIt() throws Exception {
        service = new LocalService("شبکه اول", "شبکه دو");
        open();
        waitUntil(() -> gridShows(2));

        // The second row, at zero-based position 1.
        grid.getLayoutManager().findViewByPosition(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(service.server.url("/live/2.m3u8").toString(), intent.getStringExtra("CHANNEL_URL"));
        // The position extra is a string holding the zero-based row: row 1 gives "1".
        assertEquals("1", intent.getStringExtra("position"));
    }

    @Test
    public void startupTaskLogsTheInstalledVersion() throws Exception {
        service = new LocalService("شبکه اول");
        open();
        // The installed version name must contain 1.0, the version that
        // sameVersionOrAnErrorAnswerShowsNoDialog treats as current; INFO is the level
        // FirebaseCrash.log uses.
        waitUntil(() -> ShadowLog.getLogsForTag("FirebaseCrash").stream().anyMatch(log -> log.type == Log.INFO && log.msg.contains("1.0")));
    }

    @Test
    public void newVersionShowsADialogWhoseButtonOpensTheDownloadLink() throws Exception {
        service = new LocalService("شبکه اول");
        String link = service.server.url("/download/app.apk").toString();
        // Offers version 1.1, newer than the installed 1.0, so the dialog must appear.
        service.update = "{\"versionInfo\":{\"versionName\":\"1.1\",\"downloadUrl\":\"" + link + "\"}}";
        open();

        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("ForceUpdateDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ForceUpdateDialog");
        // The dialog must not be cancelable, matching the setCancelable(false) call in
        // ForceUpdateDialog.newInstance.
        assertFalse(dialog.isCancelable());
        assertTrue(((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString().contains("1.1"));

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
    }

    @Test
    public void sameVersionOrAnErrorAnswerShowsNoDialog() throws Exception {
        service = new LocalService("شبکه اول");
        open();
        // Two answers in turn, the error text and the installed version 1.0; neither may show the
        // dialog.
        for (String answer : new String[]{"ProjectNotExist", "{\"versionInfo\":{\"versionName\":\"1.0\",\"downloadUrl\":\"x\"}}"}) {
            service.update = answer;
            int asked = service.server.getRequestCount();
            // Pausing and resuming makes the activity ask for the version again, which the rising
            // request count shows.
            controller.pause().resume();
            waitUntil(() -> service.server.getRequestCount() > asked);
            // A request arriving does not mean its answer was handled, so the test waits 300 ms
            // and idles the looper before checking for the dialog.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getFragmentManager().findFragmentByTag("ForceUpdateDialog"));
        }
    }
}
