/*
 * Covers Act_Init: fetching and storing the advertising id, retrying that fetch while play
 * services fail, and logging in with the stored id before opening Act_Main.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import lib.comm.CommonFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Start and sign-in. */
public class InitTest extends AppTest {

	@Test
	public void newDeviceGetsItsAdIdAndOpensMainAfterFailedLogin() throws Exception {
		Act_Init act = Robolectric.buildActivity(Act_Init.class).setup().get();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);

		// A new device has not joined, so the login fails and the key stays 0, yet Act_Main still
		// opens and Act_Init finishes.
		assertEquals(Act_Main.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		CommonFunction mCF = new CommonFunction(act);
		// The id stored is the one the advertising id client returns.
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(act).getId(), mCF.getAdId());
		assertEquals(0, mCF.getUserKey());
	}

	/** Play services that give no advertising id. */
	@Implements(AdvertisingIdClient.class)
	public static class ShadowNoAdId {
		/**
		 * Counts fetches so the test can see how often Act_Init retries.
		 */
		static final AtomicInteger calls = new AtomicInteger();

		/**
		 * Replaces the play services call and always throws, so no id is ever obtained.
		 */
		@Implementation
		public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws IOException {
			calls.incrementAndGet();
			throw new IOException("no advertising id");
		}
	}

	/**
	 * instrumentedPackages lets Robolectric apply ShadowNoAdId to the play services class.
	 */
	@Test
	@Config(shadows = ShadowNoAdId.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
	public void failedIdFetchIsRetriedEverySecondAndGoesNoFurther() throws Exception {
		Act_Init act = Robolectric.buildActivity(Act_Init.class).setup().get();
		// Twenty-five steps move the looper clock 2.5 s. Two to four fetches fit a retry about
		// once a second, and no screen may open meanwhile.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		int calls = ShadowNoAdId.calls.get();
		assertTrue("fetches in 2.5 s: " + calls, calls >= 2 && calls <= 4);
		assertNull(shadowOf(act).peekNextStartedActivity());
	}

	@Test
	public void joinedUserLogsInWithStoredNameAndOpensMain() {
		Act_Init act = Robolectric.buildActivity(Act_Init.class).setup().get();
		// The first start stores an ad id, which join then registers. Clearing the key and name
		// leaves only the id to log in with.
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
		// The second start's login restores both the key and the name from the server.
		assertEquals(key, mCF.getUserKey());
		assertEquals("Jin Soo", mCF.getName());
	}
}
