/*
 * Hosts a YouTube player that cues one video and reports fullscreen changes to its host.
 * newInstance stores the video id in the arguments and starts player initialization with the key.
 * On success the player gets its fullscreen flags, registers this fragment as fullscreen listener
 * and cues the video. onFullscreen records the new state in the public fullscreen field and asks
 * the host, which must be an SVAccidentReportYouTubeActivity, to redo its layout.
 */
package de.solsarel.svagautomobil.activity.fragment;

import android.content.Context;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import de.solsarel.svagautomobil.SVAccidentReportYouTubeActivity;

public class MyYouTubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnFullscreenListener 
{
	
	public static MyYouTubeFragment newInstance(String videoId, String key)
	{
		MyYouTubeFragment fragment = new MyYouTubeFragment();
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
		this.initialize(key, new YouTubePlayer.OnInitializedListener() 
		{	
			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) 
			{
		        player.setFullscreenControlFlags(5);
		        player.setOnFullscreenListener(MyYouTubeFragment.this);
		        
				// A restored player already has its earlier state, so the video is cued only on a
				// fresh initialization.
				if(!wasRestored)
					player.cueVideo(getArguments().getString("url"));
			}
			
			// Failure has no handling: no message is shown and no video is cued.
			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider,
					YouTubeInitializationResult result) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it the player, when the activity is recreated, for example
		// on rotation.
		setRetainInstance(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public boolean fullscreen;
	private Context context;
	
	@Override  
	public void onFullscreen(boolean isFullscreen) 
	{
		fullscreen = isFullscreen;
		((SVAccidentReportYouTubeActivity)getActivity()).doLayout();
	}
}
