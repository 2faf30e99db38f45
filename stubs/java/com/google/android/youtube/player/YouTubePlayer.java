// Stand-in for the YouTube Android Player API's YouTubePlayer, whose player app is not here; the player
// behind it is the one of YouTubePlayerSupportFragmentX.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	/** Loads the video and starts playing it. */
	void loadVideo(String videoId);

	void play();

	void pause();

	boolean isPlaying();

	void setPlayerStyle(PlayerStyle style);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	enum ErrorReason {
		NOT_PLAYABLE,
		NETWORK_ERROR,
		INTERNAL_ERROR,
		UNKNOWN
	}

	enum PlayerStyle {
		DEFAULT,
		MINIMAL,
		CHROMELESS
	}
}
