/*
 * Covers two search screens, both keeping history in TinyDB under JSON.SEARCH. Act_Search connects
 * its socket at start, loads a further page when the list is scrolled to its end, and keeps ten
 * history entries without case duplicates. Act_Search2 has no socket until the first search,
 * reconnects after a pause or a closed socket, and stores every search.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import java.util.Arrays;
import java.util.List;

import lib.comm.JSON;
import lib.data.VideoData;
import lib.utils.TinyDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Search over the socket, with its history. */
public class SearchTest extends AppTest {

	static void enter(AutoCompleteTextView view, String keyword) {
		view.setText(keyword);
		// A key-down for Enter alone submits the search.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	static Act_Search connectedSearch() {
		Act_Search act = Robolectric.buildActivity(Act_Search.class).setup().get();
		// Waits until the client's private stream field, read by reflection, is set before any
		// search is entered.
		waitFor(() -> ReflectionHelpers.getField(act.tcpClient, "dataInputStream") != null);
		return act;
	}

	@Test
	public void keywordPagesToServerEndNextKeywordReplacesAndRowPlaysResults() {
		Act_Search act = connectedSearch();
		enter(act.atSearch, "mv");
		waitFor(() -> act.videoList.size() == 10);
		// Selecting the last row asks for the next page, so 10 rows become 13; selecting the new
		// last row finds no more, and the list locks at 13 once the dialog closes.
		act.lvSearch.setSelection(9);
		waitFor(() -> act.videoList.size() == 13);
		act.lvSearch.setSelection(12);
		waitFor(() -> act.lockListView && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(13, act.videoList.size());

		// A new keyword replaces the rows instead of adding to them.
		enter(act.atSearch, "dance");
		waitFor(() -> act.videoList.size() == 6);
		assertEquals("pGUyG5QG01-", act.videoList.get(0).getVideoId());

		shadowOf(act.lvSearch).performItemClick(5);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(Act_Youtube_Player.class.getName(), play.getComponent().getClassName());
		// Type 2 plays the passed list, here all six results.
		assertEquals(2, play.getIntExtra(JSON.TYPE, 0));
		List<VideoData> passed = play.getParcelableArrayListExtra(JSON.ARRAY);
		assertEquals(6, passed.size());
		assertEquals(act.videoList.get(5).getVideoId(), passed.get(5).getVideoId());

		// A keyword with no results empties the list.
		enter(act.atSearch, "100%");
		waitFor(() -> act.videoList.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void historyKeepsTenKeysWithoutCaseDuplicatesAcrossScreens() {
		Act_Search act = connectedSearch();
		// "Lumina" differs from "lumina" only in case and is skipped, so the eleven entries leave
		// ten: lumina, then k1 to k9.
		for (String key : new String[] {"lumina", "Lumina", "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9"})
			enter(act.atSearch, key);

		// A second screen reads the same stored history.
		Act_Search again = connectedSearch();
		assertEquals(10, again.atSearch.getAdapter().getCount());
		assertEquals("lumina", again.atSearch.getAdapter().getItem(0));
		// An eleventh distinct key drops the oldest, lumina, from the front.
		enter(again.atSearch, "neon");
		assertEquals(Arrays.asList("k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "neon"),
				new TinyDB(again).getListString(JSON.SEARCH));
	}

	@Test
	public void blockingSearchReplacesRowsPerEnterReconnectsAndKeepsEveryEnter() throws Exception {
		ActivityController<Act_Search2> screen = Robolectric.buildActivity(Act_Search2.class).setup();
		Act_Search2 act = screen.get();
		assertNull(act.socket);
		enter(act.atSearch, "mv");
		waitFor(() -> act.videoList.size() == 10);
		enter(act.atSearch, "crystal");
		waitFor(() -> act.videoList.size() == 2);

		// After a pause and resume, the next search still gets its ten rows.
		screen.pause().resume();
		enter(act.atSearch, "mv");
		waitFor(() -> act.videoList.size() == 10);

		// With the socket closed under it, the next search clears the list and closes the dialog,
		// and the one after reconnects and gets two rows.
		act.socket.close();
		enter(act.atSearch, "crystal");
		waitFor(() -> act.videoList.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		enter(act.atSearch, "crystal");
		waitFor(() -> act.videoList.size() == 2);
		// Unlike Act_Search, repeats are kept, one entry per Enter.
		assertEquals(Arrays.asList("mv", "crystal", "mv", "crystal", "crystal"), new TinyDB(act).getListString(JSON.SEARCH));
	}
}
