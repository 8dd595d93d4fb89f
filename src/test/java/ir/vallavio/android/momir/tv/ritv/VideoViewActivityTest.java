/*
 * Tests the player screen with three served channels. The channel named in the intent must play
 * and its row must be highlighted; a tap must switch both; a notification's channel id must choose
 * the highlight; and an offline start must show the offline image and a toast. open waits for all
 * three rows, playing reads the VideoView held by the fragment in R.id.container, and highlighted
 * checks each row's text colour and background together.
 */
package ir.vallavio.android.momir.tv.ritv;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import ir.vallavio.android.momir.tv.ritv.activates.VideoViewActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

import static ir.vallavio.android.momir.tv.ritv.LocalService.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    private LocalService service;
    private VideoViewActivity activity;
    private RecyclerView list;

    @Before
    public void startService() throws IOException {
        // @Before runs ahead of every test, so each test gets its own server, with the preferences
        // pointed at it.
        service = new LocalService("شبکه اول", "شبکه دو", "شبکه سه");
    }

    /**
     * Builds an intent carrying the stream URL of the given channel number, counted from 1 as
     * LocalService counts them.
     */
    private Intent channel(int number) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("CHANNEL_URL", service.server.url("/live/" + number + ".m3u8").toString());
    }

    private void open(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.video_view_recycler);
        // The list must show one row per served channel; waitUntil throws after 10 s otherwise.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
    }

    private String playing() {
        // The fragment's view is the VideoView itself, since VideoPlayerFragment returns it from
        // onCreateView.
        VideoView player = (VideoView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The player must be in the started state, not just hold a URI.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        return shadowOf(player).getVideoURIString();
    }

    /** The one row drawn as selected: pink title on the selected border. */
    private int highlighted() {
        int found = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            int color = ((TextView) row.findViewById(R.id.row_main_stagger_txt)).getCurrentTextColor();
            // The resource id that Robolectric recorded the row's background as inflated from.
            int border = shadowOf(row.getBackground()).getCreatedFromResId();
            // Pink text marks the selected row; its background must be the selected border, and
            // every other row must use the unselected one.
            if (color == ContextCompat.getColor(activity, R.color.pink_500)) {
                assertEquals(R.drawable.border_row_horizontal_recycler, border);
                // Because found must still be -1 here, a second pink row fails the test; if no row
                // is pink, the method returns -1.
                assertEquals(-1, found);
                found = i;
            } else {
                assertEquals(R.drawable.border_row_horizontal_recycler_unselecte, border);
            }
        }
        return found;
    }

    @Test
    public void playsTheOpenedChannelAndATapSwitchesPlayerAndHighlight() throws Exception {
        // Channel 2 sits at zero-based position 1.
        open(channel(2).putExtra("position", "1"));
        assertEquals(service.server.url("/live/2.m3u8").toString(), playing());
        assertEquals(1, highlighted());

        list.getLayoutManager().findViewByPosition(2).performClick();
        // Runs the work posted by the tap before the player and the highlight are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.server.url("/live/3.m3u8").toString(), playing());
        assertEquals(2, highlighted());
    }

    @Test
    public void fromANotificationTheChannelWithThatIdIsHighlighted() throws Exception {
        // There is no position extra here; the highlight comes from the id alone, and channel "3"
        // is row 2.
        open(channel(3).putExtra("IS_PushNotification", true).putExtra("CHANNEL_ID", "3"));
        assertEquals(2, highlighted());
    }

    @Test
    public void offlineShowsTheImageAndAToast() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // The activity is built directly rather than through open, so the test does not wait for
        // the list to fill.
        activity = Robolectric.buildActivity(VideoViewActivity.class, channel(1).putExtra("position", "0")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_video_view_img_internet).getVisibility());
        // This is the same text that MainActivityTest expects when the service is down.
        assertEquals("شما به دیتای پارسان متصل نیستید!", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void stopService() throws IOException {
        // Shuts down the server started in startService so that the next test starts its own.
        service.server.shutdown();
    }
}
