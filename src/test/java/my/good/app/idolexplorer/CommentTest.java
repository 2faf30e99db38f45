/*
 * Walks Act_Comment through one post. It covers showing the post's comments, the background and UI
 * halves of the load, writing a comment, blocking a commenter and opening the author's home. It
 * also covers the join prompt without an account and the case with no network. The post and first
 * comment are made straight through JsonManager from a plain host activity.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import org.robolectric.shadows.ShadowDialog;

/** Comments. */
public class CommentTest extends AppTest {

	static List<String> texts(Act_Comment act) {
		// Post bodies of a copy of commentList, for the asserts.
		return new ArrayList<>(act.commentList).stream().map(BoardData::getMsgBody).collect(Collectors.toList());
	}

	@Test
	public void postShowsCommentsTakesNewOneBlocksCommenterAndOpensAuthorsHome() {
		Activity host = Robolectric.buildActivity(Activity.class).get();
		String tag = UUID.randomUUID().toString();
		// Author joins last, so the device is signed in as the post's author. The first comment is
		// written as the commenter by setting its user key directly.
		int commenter = join(host, "Commenter");
		int author = join(host, "Author");
		JsonManager json = new JsonManager(host);
		json.doWriteBoard(0, tag);
		ArrayList<BoardData> board = new ArrayList<>();
		// Page 0 of the board is searched for the tagged post to get its board key and the full
		// BoardData the screen expects in its data extra.
		json.getBoardList(0, 0, board);
		BoardData post = board.stream().filter(b -> b.getMsgBody().equals(tag)).findFirst().get();
		BoardData first = new BoardData();
		first.setBoardKey(post.getBoardKey());
		first.setUserKey(commenter);
		first.setName("Commenter");
		first.setMsgBody(tag + " first");
		json.doWriteComment(first);

		Act_Comment act = Robolectric.buildActivity(Act_Comment.class, new Intent().putExtra("data", post)).setup().get();
		waitFor(() -> texts(act).contains(tag + " first"));
		assertEquals(tag, act.tvMsgBody.getText().toString());
		// Clears the list and loads by hand. doInBackground leaves commentList empty, and
		// onPostExecute fills it with the single comment.
		act.clearCommentList();
		Act_Comment.doGetCommentList load = act.new doGetCommentList();
		load.doInBackground();
		assertTrue(act.commentList.isEmpty());
		load.onPostExecute(null);
		assertEquals(List.of(tag + " first"), texts(act));

		act.findViewById(R.id.fab_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_msg)).setText(tag + " second");
		dialog.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> texts(act).contains(tag + " second"));

		// Blocking the commenter from that row must reload the list with only the author's
		// comment.
		act.commentAdapter.getView(texts(act).indexOf(tag + " first"), null, act.listView).findViewById(R.id.tv_block).performClick();
		waitFor(() -> texts(act).equals(List.of(tag + " second")));

		// The profile picture opens the post author's home, not the commenter's.
		act.ivProfile.performClick();
		Intent home = shadowOf(act).getNextStartedActivity();
		assertEquals(Act_Home.class.getName(), home.getComponent().getClassName());
		assertEquals(author, home.getIntExtra(JSON.USER_KEY, 0));

		new CommonFunction(act).setUserKey(0);
		act.findViewById(R.id.fab_comment).performClick();
		assertEquals(Act_Join.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// With no active network, the screen never builds commentList, so it stays null.
		shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertNull(Robolectric.buildActivity(Act_Comment.class, new Intent().putExtra("data", post)).setup().get().commentList);
	}
}
