package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import lib.comm.CommonFunction;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: start and sign-in. */
public class InitTest extends AppTest {

	@Test
	public void newDeviceGetsItsAdIdAndOpensMainAfterFailedLogin() throws Exception {
		Act_Init act = Robolectric.buildActivity(Act_Init.class).setup().get();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);

		assertEquals(Act_Main.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		CommonFunction mCF = new CommonFunction(act);
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(act).getId(), mCF.getAdId());
		assertEquals(0, mCF.getUserKey());
	}

	@Test
	public void joinedUserLogsInWithStoredNameAndOpensMain() {
		Act_Init act = Robolectric.buildActivity(Act_Init.class).setup().get();
		waitFor(() -> shadowOf(act).getNextStartedActivity() != null);
		CommonFunction mCF = new CommonFunction(act);
		int key = join(act, "Jin Soo");
		mCF.setUserKey(0);
		mCF.setName(null);

		Act_Init again = Robolectric.buildActivity(Act_Init.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);

		Intent next = shadowOf(again).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(Act_Main.class.getName(), next.getComponent().getClassName());
		assertEquals(key, mCF.getUserKey());
		assertEquals("Jin Soo", mCF.getName());
	}
}
