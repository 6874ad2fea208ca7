/*
 * Wraps a YouTube player for a single video and forwards fullscreen changes to its host, which
 * must be a MyCopilotDetailsYouTubeActivity. Initialization starts in newInstance with the API
 * key. The success callback applies the fullscreen control flags, registers this fragment as the
 * fullscreen listener and cues the id stored under "url". When the player enters or leaves
 * fullscreen, onFullscreen updates the public fullscreen field before calling the host's doLayout.
 */
package de.solsarel.svagautomobil.activity.fragment;

import android.content.Context;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import de.solsarel.svagautomobil.activity.svaginfo.MyCopilotDetailsYouTubeActivity;

public class SVAccidentReportYouTubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnFullscreenListener
{
    /**
     * Last fullscreen state reported by the player. It is written only in onFullscreen and is
     * public so the host can read it.
     */
    public boolean fullscreen;
    private Context context;

    public static SVAccidentReportYouTubeFragment newInstance(String videoId, String key)
    {
        SVAccidentReportYouTubeFragment fragment = new SVAccidentReportYouTubeFragment();
        Bundle args = new Bundle();
        args.putString("url", videoId);
        fragment.setArguments(args);
        // Initializes the player at creation with the given key. "videoId" is stored as the "url"
        // argument and passed to cueVideo as is.
        fragment.init(key);
        return fragment;
    }

    private void init(String key)
    {
        initialize(key, new YouTubePlayer.OnInitializedListener()
        {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
            {
                player.setFullscreenControlFlags(5);
                player.setOnFullscreenListener(SVAccidentReportYouTubeFragment.this);
                // Skipped when the player was restored, because a restored player already has its
                // earlier state.
                if (!wasRestored)
                {
                    player.cueVideo(getArguments().getString("url"));
                }
            }

            // Failure has no handling: no video is cued and the fullscreen listener is never
            // registered.
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
            {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the fragment and its player when the host activity is recreated, for example on
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onFullscreen(boolean isFullscreen)
    {
        // The field is set before the host relays out, so it already holds the new state during
        // doLayout.
        fullscreen = isFullscreen;
        ((MyCopilotDetailsYouTubeActivity) getActivity()).doLayout();
    }
}
