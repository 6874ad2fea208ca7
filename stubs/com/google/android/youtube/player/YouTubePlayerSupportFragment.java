// Stand-in for the YouTube Android Player API fragment, which needs the YouTube app and cannot be
// had here. It reports success at once with a player that keeps the cued video id, and its view
// is a text showing that id.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private String videoId;

    /** May be called before the fragment is attached. */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void setFullscreenControlFlags(int flags) {
            }

            @Override
            public void setOnFullscreenListener(OnFullscreenListener listener) {
            }

            @Override
            public void cueVideo(String id) {
                videoId = id;
                View view = getView();
                if (view instanceof TextView) {
                    ((TextView) view).setText(id);
                }
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(videoId);
        return view;
    }
}
