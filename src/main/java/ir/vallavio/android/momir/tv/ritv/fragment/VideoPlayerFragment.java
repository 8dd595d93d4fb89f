/*
 * Plays one stream URL in a VideoView that is built in code, with no layout file. newInstance
 * stores the URL in the fragment's arguments, and onCreateView parses it, sets it on the view and
 * starts playback, so playing begins whenever the view is created.
 */
package ir.vallavio.android.momir.tv.ritv.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

public class VideoPlayerFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static VideoPlayerFragment newInstance(String url) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoView videoView = new VideoView(getActivity());
        videoView.setVideoURI(Uri.parse(getArguments().getString(ARG_URL)));
        // start is called before the view is returned, so no user action is needed to begin
        // playing.
        videoView.start();
        return videoView;
    }
}
