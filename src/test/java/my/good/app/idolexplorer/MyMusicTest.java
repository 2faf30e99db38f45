/*
 * Tests the saved-music tab of the main screen. Videos written straight into VideoDBHelper appear
 * after a pause and resume, and a tap starts playback at the tapped index. The list's
 * ItemTouchHelper callback reorders and removes rows in the database, and the empty-list text
 * shows only while nothing is saved.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lib.comm.JSON;
import lib.data.VideoData;
import lib.db.VideoDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My music. */
public class MyMusicTest extends AppTest {

	@Test
	public void savedVideosAreListedMovedAndSwipedAwayAndPlayed() throws Exception {
		ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class).setup();
		Frag_MyMusic frag = main.get().fragMyMusic;
		assertEquals(View.VISIBLE, frag.textView.getVisibility());

		VideoDBHelper saved = new VideoDBHelper(main.get());
		for (String title : new String[] {"A", "B", "C"}) saved.addVideo(video(title));
		// The pause and resume let the fragment pick up the three rows added behind its back.
		main.pause().resume();
		main.get().viewPager.setCurrentItem(1);
		RecyclerView list = frag.recycleList;
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(View.GONE, frag.textView.getVisibility());

		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent play = shadowOf(main.get()).getNextStartedActivity();
		// Type 1 with index 1, the second row, B.
		assertEquals(1, play.getIntExtra(JSON.TYPE, -1));
		assertEquals(1, play.getIntExtra(JSON.INDEX, -1));

		// ItemTouchHelper keeps its callback in a private field and is attached as item decoration
		// 0, so reflection on that decoration yields the callback to call directly.
		Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
		field.setAccessible(true);
		ItemTouchHelper.Callback helper = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
		helper.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
		// Moving position 0 to 2 turns A, B, C into B, C, A, and that order is written to the
		// database.
		assertEquals("[B, C, A]", titles(saved));

		// Two swipes at position 0 remove B then C, leaving A; D added afterwards goes behind A.
		swipeFirstAway(helper, list, 3, 1);
		saved.addVideo(video("D"));
		assertEquals("[A, D]", titles(saved));

		main.pause().resume();
		waitFor(() -> list.getChildCount() == 2);
		// After the reload two rows show, and swiping both empties the table and brings back the
		// empty text.
		swipeFirstAway(helper, list, 2, 0);
		assertEquals("[]", titles(saved));
		assertEquals(View.VISIBLE, frag.textView.getVisibility());
	}

	static VideoData video(String title) {
		VideoData video = new VideoData();
		video.setVideoId("id" + title);
		video.setTitle(title);
		video.setName("Singer " + title);
		return video;
	}

	/** Swipes the first row away until the list that shows rows shows only left. */
	static void swipeFirstAway(ItemTouchHelper.Callback helper, RecyclerView list, int rows, int left) {
		// With rows 3 and left 1, shown runs 2 then 1, so two rows are swiped.
		for (int shown = rows - 1; shown >= left; shown--) {
			helper.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
			// Copied to an effectively final local so the lambda can read this pass's count.
			int now = shown;
			waitFor(() -> list.getChildCount() == now);
		}
	}

	/**
	 * Titles in getVideoList order as a List string, such as "[B, C, A]".
	 */
	static String titles(VideoDBHelper saved) {
		ArrayList<String> titles = new ArrayList<>();
		ArrayList<VideoData> videos = new ArrayList<>();
		saved.getVideoList(videos);
		for (VideoData video : videos) titles.add(video.getTitle());
		return titles.toString();
	}
}
