/*
 * Drives the YouTube search screen for "lumina". The first page gives ten rows, scrolling to the
 * last row adds a five-row second page, and scrolling to the end of that adds nothing. It also
 * runs the paging task by hand on a fresh screen and calls YouTubeBuilder directly for a
 * three-result search.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.api.services.youtube.model.SearchResult;

import java.time.Duration;
import java.util.List;

import lib.comm.JSON;
import lib.data.VideoData;
import lib.utils.YouTubeBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** YouTube search. */
public class YoutubeTest extends AppTest {

	@Test
	public void searchPagesByTokenStopsAfterLastPageAndRowPlaysResults() throws Exception {
		Intent search = new Intent(RuntimeEnvironment.getApplication(), Act_Youtube.class).putExtra(JSON.SEARCH, "lumina");
		Act_Youtube act = Robolectric.buildActivity(Act_Youtube.class, search).setup().get();
		waitFor(() -> act.videoAdapter.getCount() == 10);

		// Row 3 starts the player with type 2 and the whole result list.
		shadowOf(act.listView).performItemClick(3);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(Act_Youtube_Player.class.getName(), play.getComponent().getClassName());
		assertEquals(2, play.getIntExtra(JSON.TYPE, 0));
		List<VideoData> passed = play.getParcelableArrayListExtra(JSON.ARRAY);
		assertEquals("ydUF3MTplzo", passed.get(3).getVideoId());

		act.listView.setSelection(9);
		waitFor(() -> act.videoAdapter.getCount() == 15);
		assertEquals("uH5_cry4945", ((VideoData) act.videoAdapter.getItem(14)).getVideoId());
		act.listView.setSelection(14);
		// About a second of looper time and real time passes with no new rows, since the second
		// page was the last.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertEquals(15, act.videoAdapter.getCount());

		Act_Youtube again = Robolectric.buildActivity(Act_Youtube.class, search).setup().get();
		waitFor(() -> again.videoAdapter.getCount() == 10);
		// Each step of the task runs on the test thread: rows appear only in onPostExecute, which
		// adds the five fetched rows even when passed null.
		Act_Youtube.doGetVideoTask page = again.new doGetVideoTask();
		page.onPreExecute();
		page.doInBackground();
		assertEquals(10, again.videoAdapter.getCount());
		page.onPostExecute(null);
		assertEquals(15, again.videoAdapter.getCount());

		// The first argument sets the count: 3 asked, 3 returned, all titled "Neon Tide".
		List<SearchResult> found = new YouTubeBuilder(act).build(3, "neon").execute().getItems();
		assertEquals(3, found.size());
		for (SearchResult video : found) assertTrue(video.getSnippet().getTitle().startsWith("Neon Tide"));
	}
}
