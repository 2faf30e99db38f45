/*
 * Runs the main activity under Robolectric. One test checks that tabs and pager follow each other,
 * that the board's button sits above the banner, and that the menu starts the settings and search
 * screens while back finishes. The other clears the active network before the activity starts and
 * checks both tab lists stay null and a network error toast shows.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Main screen. */
public class MainTest extends AppTest {

	@Test
	public void tabsFollowPagerMenuOpensScreensAndBackEndsApp() {
		Act_Main act = Robolectric.buildActivity(Act_Main.class).setup().get();
		ViewGroup content = act.findViewById(android.R.id.content);
		// The test expects the banner to be the last child of the content view.
		View banner = content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner instanceof AdView);

		act.tabLayout.getTabAt(2).select();
		assertEquals(2, act.viewPager.getCurrentItem());
		// Screen positions mean nothing until layout gives both views a height; the button's
		// bottom edge must be at or above the banner's top edge.
		waitFor(() -> act.fragBoard.fab.getHeight() > 0 && banner.getHeight() > 0);
		int[] fab = new int[2], ad = new int[2];
		act.fragBoard.fab.getLocationOnScreen(fab);
		banner.getLocationOnScreen(ad);
		assertTrue(fab[1] + act.fragBoard.fab.getHeight() <= ad[1]);
		// Moving the pager must move the tab selection too, the reverse of the select above.
		act.viewPager.setCurrentItem(1);
		assertEquals(1, act.tabLayout.getSelectedTabPosition());

		act.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
		assertEquals(Act_Setting.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
		assertEquals(Act_Search.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
	}

	@Test
	public void tabsShownAfterTheNetworkWentAwayStayEmpty() {
		ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class).create();
		// The network is cleared after create but before start and resume, and the looper is idled
		// so pending work runs before the checks.
		shadowOf(main.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		main.start().resume().visible();
		main.get().tabLayout.getTabAt(2).select();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(main.get().fragMyMusic.videoList);
		assertNull(main.get().fragBoard.boardList);
		assertEquals(main.get().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
