/*
 * Shows a three-column grid of channels fetched as JSON from a URL in the default shared
 * preferences, and asks a separate version endpoint whether a different build is published.
 * onCreate starts the channel request and then looks up the views. The OkHttp callbacks run on a
 * background thread and post their view changes with runOnUiThread, where the shared channels list
 * is refilled and a ChannelAdapter is built over it. Each onResume checks connectivity and queries
 * the update endpoint; a reported version name that differs from the installed one opens a
 * ForceUpdateDialog. Swipe-to-refresh and tapping the no-internet image both repeat the channel
 * request.
 */
package ir.vallavio.android.momir.tv.ritv.activates;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.FragmentManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.vallavio.android.momir.tv.ritv.R;
import ir.vallavio.android.momir.tv.ritv.adapters.ChannelAdapter;
import ir.vallavio.android.momir.tv.ritv.fragment.ForceUpdateDialog;
import ir.vallavio.android.momir.tv.ritv.models.Channel;
import ir.vallavio.android.momir.tv.ritv.models.ChannelResponse;
import ir.vallavio.android.momir.tv.ritv.models.update.UpdateInfo;
import ir.vallavio.android.momir.tv.ritv.service.StartupTask;
import ir.vallavio.android.momir.tv.ritv.ui.MaterialProgressWheel;
import ir.vallavio.android.momir.tv.ritv.utils.NetworkChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    private MaterialProgressWheel progressWheel;
    private ImageView noInternetImage;
    private RecyclerView recycler;
    private StaggeredGridLayoutManager layoutManager;
    private ChannelAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView titleView;
    private NetworkChecker networkChecker;
    /**
     * Holds the result of the last checkConnectivity call; it is written there and read nowhere
     * else in this class.
     */
    private Boolean connected = false;
    /**
     * The adapter is handed this same instance, so clearing or refilling it in place and calling
     * notifyDataSetChanged updates the grid without building a new adapter.
     */
    private ArrayList<Channel> channels = new ArrayList<>();

    /**
     * Runs on the OkHttp callback thread. The two literal error replies are ignored; any other
     * successful body is parsed into UpdateInfo. Versions are compared for equality ignoring case,
     * not by order: server "1.2" against installed "1.3" still shows the dialog, while "1.3"
     * against "1.3" shows nothing.
     */
    private void handleVersionResponse(Response response) {
        try {
            if (response.isSuccessful()) {
                String jString = response.body().string();
                if (jString.equalsIgnoreCase("ParameterError") || jString.equalsIgnoreCase("ProjectNotExist")) {
                } else {


                    Log.d("ritv", "Update Json :::>> " + jString);
                    Gson gson = new Gson();
                    UpdateInfo updateInfo = null;
                    String serverVersionName = null;
                    // A parse error or a missing version section throws here and is swallowed,
                    // which leaves serverVersionName null so only the log line below runs.
                    try {
                        updateInfo = gson.fromJson(jString, new TypeToken<UpdateInfo>() {
                        }.getType());

                        serverVersionName = updateInfo.getVersionInfo().getVersionName();
                    } catch (Exception e) {
                    }

                    FragmentManager fragmentManager = getFragmentManager();
                    if (null != serverVersionName) {

                        // the server reports a version other than the installed one
                        if (!serverVersionName.equalsIgnoreCase(getVersionName())) {
                            ForceUpdateDialog forceUpdateDialog = ForceUpdateDialog.newInstance(updateInfo);
                            forceUpdateDialog.show(fragmentManager, "ForceUpdateDialog");
                        }


                    } else {
                        Log.e("ritv", " Update URL ==>> failed to connect");
                    }
                }
            }
        } catch (Exception e) {
            // Failures while reading the body or showing the dialog are reported to Firebase Crash
            // rather than thrown back into OkHttp.
            FirebaseCrash.report(e);
        } finally {
            // Closing in finally releases the response on every path, including the ignored error
            // replies and unsuccessful status codes.
            response.close();
        }
    }

    /**
     * The URL comes from the "channels_url" preference, falling back to the built-in default. A
     * new client with 60-second connect, write and read timeouts is built for each call.
     */
    private void loadChannels() {

        final String url = PreferenceManager.getDefaultSharedPreferences(this).getString("channels_url", "https://tv.operator.example/fa/service/channels");


        Request request = new Request.Builder().url(url).build();

        final OkHttpClient clientHttp =
                new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();


        clientHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so error responses are consumed too. A
                // non-2xx status is routed into onFailure with a message such as "HTTP 500".
                String respJson = response.body().string();
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    // Parsing happens on the network thread; only the list and view updates are
                    // posted to the UI thread.
                    final ChannelResponse channelResponse = gson.fromJson(respJson, ChannelResponse.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is refilled in place so any existing adapter keeps pointing
                            // at the same instance.
                            channels.clear();
                            channels.addAll(channelResponse.getChannels());
                            swipeRefresh.setRefreshing(false);

                            // An empty result stops the refresh spinner but leaves the grid and
                            // progress wheel untouched; only a non-empty list rebuilds the
                            // adapter.
                            if(channels == null || channels.size() == 0){

                            }else {
                                showChannels();
                            }
                        }
                    });

                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }

            }

            @Override
            public void onFailure(Call call, IOException exception) {
                // Shows a toast, swaps the progress wheel for the no-internet image (which retries
                // on tap) and stops the refresh spinner.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "شما به دیتای پارسان متصل نیستید!", Toast.LENGTH_LONG).show();
                        progressWheel.setVisibility(View.INVISIBLE);
                        noInternetImage.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });


    }


    /**
     * Builds a new adapter in "main" mode on every successful load, passing "-1" for the initial
     * position and selected id and no transaction, so a tap opens VideoViewActivity instead of
     * playing in place.
     */
    private void showChannels() {
        noInternetImage.setVisibility(View.INVISIBLE);
        adapter = new ChannelAdapter(channels, MainActivity.this, "main","-1","-1",null);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        progressWheel.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only when offline: it shows the no-internet image and a toast, hides the progress wheel
     * and empties the grid. When online it does nothing.
     */
    private void checkConnectivity() {

        networkChecker = new NetworkChecker(this);
        connected = networkChecker.isConnected();

        if (!connected) {

            noInternetImage.setVisibility(View.VISIBLE);
            Toast.makeText(this, "شما به اینترنت متصل نیستید!", Toast.LENGTH_LONG).show();
            progressWheel.setVisibility(View.INVISIBLE);
            this.channels.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the shared list before a pull-to-refresh so the old channels disappear while the new
     * request runs.
     */
    public void resetChannels() {
        channels.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the installed versionName, or the literal string "null" if the package lookup fails.
     */
    public String getVersionName() {
        String versionName = "null";
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void checkForUpdate() {
        // The endpoint comes from the "update_url" preference with a built-in fallback. A default
        // client is used, and transport failures are only reported to Firebase Crash.
        final String UPDATE_URL = PreferenceManager.getDefaultSharedPreferences(this).getString("update_url", "https://203.0.113.10:84/Version/api/RiTv");
        Log.d("TAG", UPDATE_URL);
        Request request = new Request.Builder().url(UPDATE_URL).build();
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                handleVersionResponse(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                FirebaseCrash.report(e);
            }


        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The request starts before the view fields are assigned below. Its UI work is posted from
        // the network thread with runOnUiThread, so it runs only after onCreate returns and the
        // fields are set.
        loadChannels();

        new StartupTask(this).execute();

        progressWheel = findViewById(R.id.main_activity_progress);
        noInternetImage = findViewById(R.id.main_activity_img_internet_connection);
        swipeRefresh = findViewById(R.id.swipeContainer);
        Toolbar toolbar = findViewById(R.id.main_activity_toolbar);
        setSupportActionBar(toolbar);


        titleView = findViewById(R.id.main_activity_txt_title);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf"));

        recycler = findViewById(R.id.main_recycler);
        recycler.setHasFixedSize(true);
        // Three columns, scrolling vertically.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);

        noInternetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadChannels();
            }
        });

        // Pull-to-refresh clears the grid first and then reloads.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetChannels();
                loadChannels();
            }
        });

    }

    /**
     * Runs on every return to the foreground, so the connectivity check and the update check
     * repeat each time, not only at launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkConnectivity();
        checkForUpdate();
    }

}
