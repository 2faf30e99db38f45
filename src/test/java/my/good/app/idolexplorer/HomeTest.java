/*
 * Opens Act_Home for a freshly joined user with eleven posts. Checks the name and about text set
 * by join, paging out to the eleventh post newest first, the picture opening Act_Photo, and a post
 * opening Act_Comment.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import lib.comm.Common;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.utils.JsonManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** User home. */
public class HomeTest extends AppTest {

	@Test
	public void homeShowsUserAndPagesPostsAndOpensPictureAndPost() {
		Activity host = Robolectric.buildActivity(Activity.class).get();
		int key = join(host, "Home Owner");
		for (int i = 1; i <= 11; i++) new JsonManager(host).doWriteBoard(0, "Home post " + i);

		Act_Home act = Robolectric.buildActivity(Act_Home.class, new Intent().putExtra(JSON.USER_KEY, key)).setup().get();
		// The first load gives at least ten posts. Scrolling to the last row is repeated until the
		// eleventh arrives.
		waitFor(() -> act.boardList.size() >= 10);
		assertEquals("Home Owner", act.tvName.getText().toString());
		assertEquals("About Home Owner", act.tvAbout.getText().toString());
		waitFor(() -> {
			act.listView.setSelection(act.listView.getCount() - 1);
			return act.boardList.size() == 11;
		});
		for (int i = 0; i < 11; i++) assertEquals("Home post " + (11 - i), act.boardList.get(i).getMsgBody());

		act.ivProfile.performClick();
		Intent photo = shadowOf(act).getNextStartedActivity();
		assertEquals(Act_Photo.class.getName(), photo.getComponent().getClassName());
		// The photo url is Common.url_photo followed by the user key.
		assertEquals(Common.url_photo + key, photo.getStringExtra("url"));

		act.listView.performItemClick(null, 0, 0);
		Intent comment = shadowOf(act).getNextStartedActivity();
		assertEquals(Act_Comment.class.getName(), comment.getComponent().getClassName());
		assertEquals("Home post 11", ((BoardData) comment.getSerializableExtra("data")).getMsgBody());
	}
}
