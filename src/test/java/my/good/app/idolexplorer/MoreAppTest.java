/*
 * Opens the more-apps screen, waits for its three-entry list, checks the first and third Korean
 * names, and checks that tapping the second row starts a view intent for that app's store page.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** More apps. */
public class MoreAppTest extends AppTest {

	@Test
	public void appsPageListedAndRowOpensItsLink() {
		Act_MoreApp act = Robolectric.buildActivity(Act_MoreApp.class).setup().get();
		waitFor(() -> act.appAdapter.getCount() == 3);
		assertEquals("아이돌 탐색기", act.appList.get(0).getNameKor());
		assertEquals("팬 캘린더", act.appList.get(2).getNameKor());

		shadowOf(act.listView).performItemClick(1);
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=my.good.app.lyricsnote", view.getDataString());
	}
}
