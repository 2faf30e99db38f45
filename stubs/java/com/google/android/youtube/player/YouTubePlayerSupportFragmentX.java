// Stand-in for YouTubePlayerSupportFragmentX (the androidx build of the YouTube Android Player API's
// fragment), whose player app is not here: a dark box showing the loaded video id, and a player that
// plays every video for VIDEO_LENGTH_MS on the main looper's clock, reporting to its listener.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {
	/** How long every video plays, counted only while playing. */
	public static final long VIDEO_LENGTH_MS = 180 * 1000;

	final Handler handler = new Handler(Looper.getMainLooper());
	final Player player = new Player();
	TextView screen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		screen = new TextView(inflater.getContext());
		screen.setMinHeight((int) (200 * getResources().getDisplayMetrics().density));
		screen.setGravity(Gravity.CENTER);
		screen.setBackgroundColor(0xFF111111);
		screen.setTextColor(Color.WHITE);
		screen.setTextSize(18);
		screen.setText(player.videoId);
		return screen;
	}

	@Override
	public void onDestroy() {
		// The player is released with its fragment: nothing more is reported.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerSupportFragmentX.this, player, false);
			}
		});
	}

	class Player implements YouTubePlayer {
		YouTubePlayer.PlayerStateChangeListener listener;
		String videoId;
		boolean playing;
		long remainingMs, startedAt;

		final Runnable end = new Runnable() {
			@Override
			public void run() {
				playing = false;
				remainingMs = VIDEO_LENGTH_MS;
				if (listener != null) listener.onVideoEnded();
			}
		};

		@Override
		public void loadVideo(final String id) {
			// A new load drops whatever the previous video still had to report.
			handler.removeCallbacksAndMessages(null);
			playing = false;
			if (id == null || !id.matches("[A-Za-z0-9_-]{11}")) {
				videoId = null;
				if (screen != null) screen.setText(null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onError(ErrorReason.NOT_PLAYABLE);
					}
				});
				return;
			}
			videoId = id;
			if (screen != null) screen.setText(id);
			remainingMs = VIDEO_LENGTH_MS;
			play();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener == null) return;
					listener.onLoading();
					listener.onLoaded(id);
					listener.onVideoStarted();
				}
			});
		}

		@Override
		public void play() {
			if (videoId == null || playing) return;
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			handler.postDelayed(end, remainingMs);
		}

		@Override
		public void pause() {
			if (!playing) return;
			playing = false;
			remainingMs -= SystemClock.uptimeMillis() - startedAt;
			handler.removeCallbacks(end);
		}

		@Override
		public boolean isPlaying() {
			return playing;
		}

		@Override
		public void setPlayerStyle(PlayerStyle style) {
			// The stand-in draws no controls, so every style looks the same.
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
			// The stand-in never goes full screen, so this listener is never called.
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			this.listener = listener;
		}
	}
}
