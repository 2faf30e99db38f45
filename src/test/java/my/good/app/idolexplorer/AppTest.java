package my.good.app.idolexplorer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import lib.comm.CommonFunction;
import lib.utils.FileManager;
import lib.utils.JsonManager;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shared by the tests: they run under Robolectric against the stubs/ server (bash stubs/run.sh mvn
 * test), each on a fresh device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Runs the main looper, its clock 100 ms a step, while the app's background work goes on, until
	 * the condition holds (200 steps at most).
	 */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("the app did not get there in time");
	}

	/** Pulls the layout down as a user does: its refresh listener runs. */
	static void pull(SwipeRefreshLayout layout) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** Clicks the activity's view and gives the intent that it started. */
	static Intent clickAndGetStarted(Activity act, int id) {
		act.findViewById(id).performClick();
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * Signs this device up as a new user, through JsonManager.doJoinFile as Act_Join does, and gives
	 * the user key: under the stored ad id, or a new one when none is stored or the stored one has
	 * joined already. The device stays signed in as that user.
	 */
	static int join(Activity act, String name) {
		CommonFunction mCF = new CommonFunction(act);
		if (mCF.getAdId().equals("") || mCF.getUserKey() != 0) mCF.setAdId(UUID.randomUUID().toString());
		mCF.setUserKey(0);
		mCF.setUserName(name);
		mCF.setAbout("About " + name);
		new FileManager(act).saveBitmaptoFile(10, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		if (new JsonManager(act).doJoinFile() != 210) fail("join failed");
		return mCF.getUserKey();
	}
}
