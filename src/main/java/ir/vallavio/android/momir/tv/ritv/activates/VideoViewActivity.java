/*
 * Plays one channel and lists all channels under the player so another can be picked without
 * leaving the screen. When a connection is reported, onCreate reads the stream URL, push flag,
 * channel id and position from the intent extras, starts the channel request and puts a
 * VideoPlayerFragment for the URL into R.id.container. The list comes from the "channels_url"
 * preference and is shown by a ChannelAdapter in "video_view" mode, which swaps the player in
 * place and highlights the playing channel. Offline, only the no-internet image and a toast
 * appear.
 */
package ir.vallavio.android.momir.tv.ritv.activates;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.vallavio.android.momir.tv.ritv.R;
import ir.vallavio.android.momir.tv.ritv.adapters.ChannelAdapter;
import ir.vallavio.android.momir.tv.ritv.fragment.VideoPlayerFragment;
import ir.vallavio.android.momir.tv.ritv.models.Channel;
import ir.vallavio.android.momir.tv.ritv.models.ChannelResponse;
import ir.vallavio.android.momir.tv.ritv.utils.NetworkChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends AppCompatActivity {

    private ImageView noInternetImage;
    private RecyclerView recycler;
    private StaggeredGridLayoutManager layoutManager;
    ChannelAdapter adapter;
    /**
     * position and channelId are passed to the adapter to choose the first highlighted row.
     * position is "-1" for push launches, and channelId defaults to "-1".
     */
    private String position, channelId, channelUrl;
    private FragmentTransaction fragmentTransaction;
    private NetworkChecker networkChecker;
    private Boolean connected = false;
    private ArrayList<Channel> channels = new ArrayList<>();
    private boolean fromPush = false;

    /**
     * Uses the same endpoint as the main screen but with 30-second timeouts. Results are appended
     * to channels without clearing it; the only call is from onCreate.
     */
    private void loadChannels() {


        final String url = PreferenceManager.getDefaultSharedPreferences(this).getString("channels_url", "https://tv.operator.example/fa/service/channels");

        Request request = new Request.Builder().url(url).build();

        final OkHttpClient clientHttp = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        clientHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respJson = response.body().string();
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    ChannelResponse channelResponse = gson.fromJson(respJson, ChannelResponse.class);

                    // The list is filled on the network thread; only the adapter creation is
                    // posted to the UI thread.
                    channels.addAll(channelResponse.getChannels());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            if(channels == null || channels.size() == 0){

                            }else {
                                showChannels();
                            }
                        }
                    });

                } else {
                    // A non-2xx status is turned into a failure whose message carries the code,
                    // such as "HTTP 404".
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure this screen only shows a toast; it has no retry path.
                        Toast.makeText(VideoViewActivity.this, "شما به دیتای پارسان متصل نیستید!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Passes the transaction committed in onCreate; the adapter opens a new one for each tap.
     */
    private void showChannels() {
        adapter = new ChannelAdapter(channels, VideoViewActivity.this, "video_view",position,channelId,fragmentTransaction);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates a checker, stores the answer in connected and returns it.
     */
    private boolean hasConnection() {
        networkChecker = new NetworkChecker(this);
        connected = networkChecker.isConnected();

        return connected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        recycler = findViewById(R.id.video_view_recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);

        noInternetImage = findViewById(R.id.activity_video_view_img_internet);

        if (hasConnection()) {

            noInternetImage.setVisibility(View.INVISIBLE);

            // Launching without extras would throw a NullPointerException here, so callers must
            // always supply a bundle.
            channelUrl = getIntent().getExtras().getString("CHANNEL_URL");
            fromPush = getIntent().getExtras().getBoolean("IS_PushNotification", false);
            channelId = getIntent().getExtras().getString("CHANNEL_ID","-1");

            // A non-push launch must carry a "position" extra holding an integer string, because
            // ChannelAdapter parses it with Integer.parseInt. Push launches use "-1", which
            // matches no row, so the adapter falls back to matching CHANNEL_ID.
            if(!fromPush){
                position = getIntent().getExtras().getString("position");

            }else{
                position = "-1";
            }

            // The adapter is created only in the posted response handler, which runs after
            // onCreate has assigned fragmentTransaction below.
            loadChannels();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, VideoPlayerFragment.newInstance(channelUrl)).commit();
        } else {
            noInternetImage.setVisibility(View.VISIBLE);
            Toast.makeText(this, "شما به دیتای پارسان متصل نیستید!", Toast.LENGTH_LONG).show();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

    }

}
