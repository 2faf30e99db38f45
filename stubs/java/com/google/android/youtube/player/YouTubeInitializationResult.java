// Stand-in for the YouTube Android Player API's YouTubeInitializationResult, whose player app is not
// here; only the results the stand-in fragment can give.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS,
	SERVICE_MISSING
}
