/*
 * Opens the settings screen with and without a joined account. Without one, the withdraw item is
 * hidden and each item starts its intent: mail, a share chooser, the store page and the join
 * screen. With one, profile opens the profile editor. A confirmed withdrawal clears the user key,
 * the block list and file type 10, after which doLogin answers 310.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.UUID;

import lib.comm.CommonFunction;
import lib.db.BlockDBHelper;
import lib.utils.FileManager;
import lib.utils.JsonManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings. */
public class SettingTest extends AppTest {

	@Test
	public void withoutAccountItemsOpenMailShareStoreAndJoin() {
		Act_Setting act = Robolectric.buildActivity(Act_Setting.class).setup().get();
		String store = "https://play.google.com/store/apps/details?id=my.good.app.idolexplorer";
		assertEquals(View.INVISIBLE, act.tvWithDraw.getVisibility());

		Intent mail = clickAndGetStarted(act, R.id.tv_email);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		Intent share = clickAndGetStarted(act, R.id.tv_share);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share item wraps an ACTION_SEND intent carrying the store link in a chooser.
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(store, sent.getStringExtra(Intent.EXTRA_TEXT));
		Intent view = clickAndGetStarted(act, R.id.tv_recommend);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(store, view.getDataString());
		assertEquals(Act_Join.class.getName(), clickAndGetStarted(act, R.id.tv_profile).getComponent().getClassName());
	}

	@Test
	public void withdrawClearsAccountBlockListAndFiles() {
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		join(any, "Leaver " + UUID.randomUUID());
		// Gives the withdrawal a block list to clear.
		new BlockDBHelper(any).insertBlock(7);
		Act_Setting act = Robolectric.buildActivity(Act_Setting.class).setup().get();
		assertEquals(View.VISIBLE, act.tvWithDraw.getVisibility());
		assertEquals(Act_Profile.class.getName(), clickAndGetStarted(act, R.id.tv_profile).getComponent().getClassName());

		act.tvWithDraw.performClick();
		// Pressing the confirm dialog's positive button starts the withdrawal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> act.tvWithDraw.getVisibility() == View.INVISIBLE);

		assertEquals(0, new CommonFunction(act).getUserKey());
		ArrayList<Integer> blocked = new ArrayList<>();
		new BlockDBHelper(act).getBlockUserList(blocked);
		assertTrue(blocked.isEmpty());
		assertNull(new FileManager(act).loadBitmaptoFile(10));
		assertEquals(310, new JsonManager(act).doLogin());
	}
}
