// Stand-in for the YouTube Android Player API result type, which needs the YouTube app and cannot
// be had here. The app uses it as a type only.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
