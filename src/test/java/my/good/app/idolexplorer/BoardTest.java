/*
 * Exercises the board tab of Act_Main against the stub server. Users are joined and posts are
 * written through JsonManager, then openBoard selects the tab and the tests read the fragment's
 * fields directly. Loading runs in the background, so every check waits through waitFor rather
 * than reading boardList at once. texts and started turn the fragment's state into post bodies and
 * started class names for the asserts.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.utils.JsonManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Board. */
public class BoardTest extends AppTest {

	/** The board tab of a main screen whose device is signed in as the last user joined. */
	static Frag_Board openBoard(ActivityController<Act_Main> main) {
		// setup() creates and resumes the activity, and selecting tab 2 starts the board load. The
		// wait ends only once boardList exists and lockListView is false, so callers get a settled
		// first load.
		Act_Main act = main.setup().get();
		act.tabLayout.getTabAt(2).select();
		waitFor(() -> act.fragBoard.boardList != null && !act.fragBoard.lockListView);
		return act.fragBoard;
	}

	static List<String> texts(Frag_Board frag) {
		// Maps a copy of boardList to post bodies; tests search these for their random tag to find
		// their own posts.
		return new ArrayList<>(frag.boardList).stream().map(BoardData::getMsgBody).collect(Collectors.toList());
	}

	static String started(Frag_Board frag) {
		return shadowOf(frag.getActivity()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void boardPagesNewestFirstHidesBlockedEvenAFullPageRefreshesAndOpensPost() throws Exception {
		ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class);
		// The random tag marks this test's posts so they can be told apart from any other posts on
		// the server.
		String tag = UUID.randomUUID().toString();
		// User B writes eleven posts, then A joins. join leaves the device signed in as A, so A1
		// and the board are seen as A.
		int blocked = join(main.get(), "Board B");
		for (int i = 1; i <= 11; i++) new JsonManager(main.get()).doWriteBoard(0, tag + " B" + i);
		join(main.get(), "Board A");
		new JsonManager(main.get()).doWriteBoard(0, tag + " A1");
		Frag_Board frag = openBoard(main);

		// A2 is written after the first load. setRefreshing(true) comes before pull because pull
		// only invokes the listener, and the wait needs the reload to clear the spinner.
		new JsonManager(main.get()).doWriteBoard(0, tag + " A2");
		frag.swipeRefreshLayout.setRefreshing(true);
		pull(frag.swipeRefreshLayout);
		waitFor(() -> texts(frag).contains(tag + " A2") && !frag.swipeRefreshLayout.isRefreshing());

		// B1 is the oldest of the thirteen tagged posts, so newest-first paging keeps it out of
		// the first load. Scrolling to the last row is repeated, fetching further pages, until it
		// appears.
		assertFalse(texts(frag).contains(tag + " B1"));
		waitFor(() -> {
			if (texts(frag).contains(tag + " B1")) return true;
			frag.listView.setSelection(frag.listView.getCount() - 1);
			return false;
		});
		waitFor(() -> !frag.lockListView);
		List<BoardData> list = new ArrayList<>(frag.boardList);
		// Keys must strictly fall down the whole list, so appended pages neither repeat nor
		// reorder posts.
		for (int i = 1; i < list.size(); i++) assertTrue(list.get(i - 1).getBoardKey() > list.get(i).getBoardKey());

		// Blocking from B11's row must reload the board with no post by B.
		frag.boardAdapter.getView(texts(frag).indexOf(tag + " B11"), null, frag.listView).findViewById(R.id.tv_block).performClick();
		waitFor(() -> texts(frag).contains(tag + " A2"));
		assertTrue(new ArrayList<>(frag.boardList).stream().noneMatch(post -> post.getUserKey() == blocked));

		CommonFunction mCF = new CommonFunction(main.get());
		int me = mCF.getUserKey();
		mCF.setUserKey(blocked);
		// Switches the stored key to the blocked user to post ten more, then switches back. After
		// pause and resume, the reload must get past this run of hidden posts and still reach A2.
		for (int i = 1; i <= 10; i++) new JsonManager(main.get()).doWriteBoard(0, tag + " C" + i);
		mCF.setUserKey(me);
		main.pause().resume();
		waitFor(() -> texts(frag).contains(tag + " A2"));
		assertTrue(new ArrayList<>(frag.boardList).stream().noneMatch(post -> post.getUserKey() == blocked));

		int at = texts(frag).indexOf(tag + " A2");
		// A click opens Act_Comment with the clicked BoardData as its data extra.
		frag.listView.performItemClick(null, at, at);
		Intent comment = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Act_Comment.class.getName(), comment.getComponent().getClassName());
		assertEquals(tag + " A2", ((BoardData) comment.getSerializableExtra("data")).getMsgBody());
	}

	@Test
	public void pageFetchedInTheBackgroundReachesTheListOnTheUiThread() {
		ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class);
		join(main.get(), "Board Reader");
		new JsonManager(main.get()).doWriteBoard(0, "Board page " + UUID.randomUUID());
		Frag_Board frag = openBoard(main);
		frag.clearBoardList();
		frag.boardAdapter.notifyDataSetChanged();

		// Running the two halves by hand shows that the fetched page is held back in
		// doInBackground and only reaches boardList in onPostExecute.
		Frag_Board.doGetBoardList page = frag.new doGetBoardList();
		page.doInBackground();
		assertTrue(frag.boardList.isEmpty());
		page.onPostExecute(null);
		assertFalse(frag.boardList.isEmpty());
	}

	@Test
	public void fabWritesPostOpensMyHomeAndAsksToJoinWithoutAccount() {
		ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class);
		int key = join(main.get(), "Board Writer");
		Frag_Board frag = openBoard(main);

		// The main fab makes fabBoard and fabHome clickable. An empty message is refused with a
		// toast, and the dialog stays open for the real text.
		frag.fab.performClick();
		assertTrue(frag.fabBoard.isClickable() && frag.fabHome.isClickable());
		frag.fabBoard.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_ok).performClick();
		assertEquals("Message is too short", ShadowToast.getTextOfLatestToast());
		String text = "Written " + UUID.randomUUID();
		((EditText) dialog.findViewById(R.id.et_msg)).setText(text);
		dialog.findViewById(R.id.tv_ok).performClick();
		// Posting reloads the list with the new text and closes the dialog.
		waitFor(() -> texts(frag).contains(text));
		assertFalse(dialog.isShowing());

		frag.fab.performClick();
		frag.fabHome.performClick();
		// fabHome opens the signed-in user's own home, passing the key as USER_KEY.
		Intent home = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Act_Home.class.getName(), home.getComponent().getClassName());
		assertEquals(key, home.getIntExtra(JSON.USER_KEY, 0));

		// With the stored key cleared to 0, both actions send the user to Act_Join instead.
		new CommonFunction(main.get()).setUserKey(0);
		frag.fab.performClick();
		frag.fabBoard.performClick();
		assertEquals(Act_Join.class.getName(), started(frag));
		frag.fab.performClick();
		frag.fabHome.performClick();
		assertEquals(Act_Join.class.getName(), started(frag));
	}
}
