/*
 * Calls JsonManager directly against the stub server for requests no screen makes, and checks that
 * a failed request returns null.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.data.UserData;
import lib.utils.FileManager;
import lib.utils.JsonManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** JsonManager calls no screen makes (getVersion, updateProfile, updatePhoto, doReport). */
public class JsonManagerTest extends AppTest {

	@Test
	public void versionProfilePhotoAndReportReachTheServer() throws Exception {
		Activity act = Robolectric.buildActivity(Act_ToS.class).setup().get();
		int key = join(act, "Mina Park");
		JsonManager json = new JsonManager(act);
		CommonFunction mCF = new CommonFunction(act);

		// The expected version is read from the stub server's own data file.
		int version = new JSONObject(Files.readString(Paths.get("stubs/data.json"))).getInt("version");
		assertEquals(version, json.getVersion());

		// A name with an ampersand, a space and Hangul must survive updateProfile and come back
		// unchanged from getUserData.
		mCF.setName("Mina & Jun 민아");
		assertEquals(210, json.updateProfile());
		UserData user = new UserData();
		json.getUserData(key, user);
		assertEquals("Mina & Jun 민아", user.getName());

		FileManager files = new FileManager(act);
		files.saveBitmaptoFile(10, Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888));
		// The served photo must match the saved file byte for byte.
		assertEquals(210, json.updatePhoto(10));
		try (InputStream photo = new URL(mCF.getProfileUrl()).openStream()) {
			assertArrayEquals(Files.readAllBytes(files.loadBitmaptoFile(10).toPath()), photo.readAllBytes());
		}

		assertEquals(200, json.doReport(1, key));
	}

	@Test
	public void failedRequestGivesNullNotThePreviousReply() throws Exception {
		Activity act = Robolectric.buildActivity(Act_ToS.class).setup().get();
		JsonManager json = new JsonManager(act);
		File file = File.createTempFile("photo", ".png");
		String closed;
		// Binding port 0 gets a free port, which is closed again at once so nothing listens at
		// that url.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = "http://127.0.0.1:" + free.getLocalPort() + "/app/getVersion";
		}

		// Each failing call follows a successful one, so a null result shows the earlier reply is
		// not handed back.
		assertNotNull(json.postJson(Common.url_getVersion, new JSONObject()));
		assertNull(json.postJson(closed, new JSONObject()));
		assertNotNull(json.postJsonWithFile(Common.url_updatePhoto, new JSONObject(), file));
		assertNull(json.postJsonWithFile(closed, new JSONObject(), file));
	}
}
