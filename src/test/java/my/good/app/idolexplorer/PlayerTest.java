/*
 * Starts the YouTube player activity with a type, a start index and an optional list in its
 * intent, then drives its controls and advances the paused main looper so playback timers fire.
 * Type 0 reads the chart table, type 1 the saved videos and type 2 the passed list. The After
 * method rewinds the clock between tests.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.animation.AnimationUtils;

import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;

import java.time.Duration;
import java.util.ArrayList;

import lib.comm.JSON;
import lib.data.VideoData;
import lib.db.ChartDBHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Player. */
public class PlayerTest extends AppTest {

	static final String FIRST = "k-Heas8VOcI", SECOND = "-z0myHl2QlU", THIRD = "0G4mzLmfzU-";

	static ArrayList<VideoData> videos(String... ids) {
		ArrayList<VideoData> list = new ArrayList<>();
		for (String id : ids) {
			VideoData video = new VideoData();
			// Ranks run 1, 2, 3 in list order because the size is read before each add.
			video.setRank(list.size() + 1);
			video.setVideoId(id);
			video.setTitle("Song " + id);
			video.setName("Singer");
			list.add(video);
		}
		return list;
	}

	static Act_Youtube_Player play(int type, int index, ArrayList<VideoData> passed) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Youtube_Player.class)
				.putExtra(JSON.TYPE, type).putExtra(JSON.INDEX, index).putParcelableArrayListExtra(JSON.ARRAY, passed);
		Act_Youtube_Player act = Robolectric.buildActivity(Act_Youtube_Player.class, intent).setup().get();
		// Returns only after the activity has chosen a video.
		waitFor(() -> act.currentVideoId != null);
		return act;
	}

	/**
	 * Moves the paused main looper ahead by ms, running the tasks due in that span.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** AnimationUtils keeps the last time it read, minutes ahead after a long play, and would stall later scrolling. */
	@After
	public void rewindAnimationClock() {
		ShadowPausedSystemClock.reset();
		// Reading the time once after the reset makes AnimationUtils keep the rewound value.
		AnimationUtils.currentAnimationTimeMillis();
	}

	static int background(Act_Youtube_Player act) {
		// Resource id the play/pause background came from, which tells the pause icon from the
		// play icon.
		return shadowOf(act.ivPlayPause.getBackground()).getCreatedFromResId();
	}

	@Test
	public void controlsPauseAndWrapAtBothEnds() {
		Act_Youtube_Player act = play(2, 0, videos(FIRST, SECOND, THIRD));
		assertEquals(FIRST, act.currentVideoId);
		assertEquals(R.drawable.ic_pause_w, background(act));

		act.ivPlayPause.performClick();
		assertFalse(act.player.isPlaying());
		assertEquals(R.drawable.ic_play_w, background(act));
		act.ivPlayPause.performClick();
		assertTrue(act.player.isPlaying());
		assertEquals(R.drawable.ic_pause_w, background(act));

		// From index 0, rewind wraps to the last video, and forward from there wraps back to the
		// first.
		act.findViewById(R.id.iv_rewind).performClick();
		idle(100);
		assertEquals(THIRD, act.currentVideoId);
		act.findViewById(R.id.iv_forward).performClick();
		idle(100);
		assertEquals(FIRST, act.currentVideoId);

		ArrayList<VideoData> before = new ArrayList<>(act.videoList);
		// Shuffles at most 50 times, until FIRST is no longer at position 0; the list must keep
		// every video, and the playing row keeps its grey highlight at its new position.
		for (int i = 0; i < 50 && act.videoList.get(0).getVideoId().equals(FIRST); i++) act.findViewById(R.id.iv_shuffle).performClick();
		assertTrue(act.videoList.containsAll(before));
		int at = act.videoList.indexOf(before.get(0));
		assertTrue(at > 0);
		assertEquals(Color.LTGRAY, ((ColorDrawable) act.videoAdapter.getView(at, null, act.listView).getBackground()).getColor());
		// Favorite names the playing video, still FIRST after the shuffle.
		act.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Song " + FIRST));
		act.findViewById(R.id.iv_forward).performClick();
		idle(100);
		// Forward goes to the next row in shuffled order, wrapping: with FIRST at 2 it plays row
		// 0.
		assertEquals(act.videoList.get((at + 1) % 3).getVideoId(), act.currentVideoId);
		// The adapter shows the shuffled list itself.
		assertEquals(act.videoList.get(1), act.videoAdapter.getItem(1));
	}

	@Test
	public void endPlaysNextOrRepeatsAndErrorSkipsAfterTwoSeconds() {
		// Starts at index 1 of a list whose third id cannot play.
		Act_Youtube_Player act = play(2, 1, videos(FIRST, SECOND, "not a video"));
		assertEquals(SECOND, act.currentVideoId);

		// One video length ends SECOND and moves to index 2, whose title shows although it fails.
		idle(YouTubePlayerSupportFragmentX.VIDEO_LENGTH_MS);
		assertEquals("Song not a video", act.getSupportActionBar().getTitle());
		// The failed video is not playing at 1.5 s, and by 2 s the player has skipped on, wrapping
		// from index 2 to 0.
		idle(1500);
		assertFalse(act.player.isPlaying());
		idle(500);
		assertEquals(0, act.playIndex);
		assertEquals(FIRST, act.currentVideoId);

		// With repeat selected, the end of FIRST starts FIRST again instead of moving on.
		act.ivRepeat.performClick();
		assertTrue(act.ivRepeat.isSelected());
		idle(YouTubePlayerSupportFragmentX.VIDEO_LENGTH_MS);
		assertEquals(0, act.playIndex);
		assertEquals(FIRST, act.currentVideoId);
		assertTrue(act.player.isPlaying());
	}

	@Test
	public void earlyTapEmptySavedListAndNoNetworkDoNotCrash() {
		// No index extra is given, and play/pause is tapped before a video is chosen; the activity
		// still settles on FIRST.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Youtube_Player.class)
				.putExtra(JSON.TYPE, 2).putParcelableArrayListExtra(JSON.ARRAY, videos(FIRST));
		Act_Youtube_Player early = Robolectric.buildActivity(Act_Youtube_Player.class, intent).setup().get();
		early.ivPlayPause.performClick();
		waitFor(() -> FIRST.equals(early.currentVideoId));

		// Type 1 ignores the passed list and reads the empty saved videos, so shuffle and forward
		// leave nothing playing.
		Act_Youtube_Player empty = Robolectric.buildActivity(Act_Youtube_Player.class, intent.putExtra(JSON.TYPE, 1)).setup().get();
		empty.findViewById(R.id.iv_shuffle).performClick();
		empty.findViewById(R.id.iv_forward).performClick();
		idle(100);
		assertNull(empty.currentVideoId);

		// With no active network, type 0 builds its menu without the favorite item.
		shadowOf(empty.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Act_Youtube_Player offline = Robolectric.buildActivity(Act_Youtube_Player.class, intent.putExtra(JSON.TYPE, 0)).setup().get();
		assertNull(offline.menu.findItem(R.id.menu_favorite));
	}

	@Test
	public void typeChoosesTheListAndFavoriteSavesToMyMusic() {
		// Type 0 with no passed list reads these three rows from the chart table.
		new ChartDBHelper(RuntimeEnvironment.getApplication()).insertChartList(videos(FIRST, SECOND, THIRD));
		Act_Youtube_Player chart = play(0, 1, null);
		assertEquals(SECOND, chart.currentVideoId);
		assertNotNull(chart.menu.findItem(R.id.menu_favorite));
		chart.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Song " + SECOND));

		// Type 1 now finds the one video that favorite saved, and its menu has no favorite item.
		Act_Youtube_Player saved = play(1, 0, null);
		assertEquals(1, saved.videoList.size());
		assertEquals(SECOND, saved.currentVideoId);
		assertNull(saved.menu.findItem(R.id.menu_favorite));
	}
}
