/*
 * Joins an account whose name is new on each run, then opens the profile editor. The editor must
 * show the stored name and about text, refuse a blank name and an empty about with their own
 * toasts, send accepted changes to the server, and open the photo screen on the account's picture.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

import lib.comm.Common;
import lib.data.UserData;
import lib.utils.JsonManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Profile edit. */
public class ProfileTest extends AppTest {

	@Test
	public void profileShowsStoredTextsRefusesEmptyOnesAndSendsNewOnes() {
		String name = "Profile " + UUID.randomUUID();
		int key = join(Robolectric.buildActivity(Activity.class).setup().get(), name);
		Act_Profile act = Robolectric.buildActivity(Act_Profile.class).setup().get();
		assertEquals(name, act.etName.getText().toString());
		assertEquals("About " + name, act.etAboutMe.getText().toString());

		// A name made of a single space is refused as too short.
		act.etName.setText(" ");
		act.findViewById(R.id.tv_ok).performClick();
		assertEquals(act.getString(R.string.profile_name_short), ShadowToast.getTextOfLatestToast());
		act.etName.setText(name + " renamed");
		act.etAboutMe.setText("");
		act.findViewById(R.id.tv_ok).performClick();
		assertEquals(act.getString(R.string.profile_about_short), ShadowToast.getTextOfLatestToast());
		act.etAboutMe.setText("New about");
		act.findViewById(R.id.tv_ok).performClick();

		UserData user = new UserData();
		// Polls the server through JsonManager until it answers 200 with the new name, then checks
		// that the about text came along.
		waitFor(() -> new JsonManager(act).getUserData(key, user) == 200 && user.getName().equals(name + " renamed"));
		assertEquals("New about", user.getAbout());

		act.findViewById(R.id.iv_profile).performClick();
		Intent photo = shadowOf(act).getNextStartedActivity();
		assertEquals(Act_Photo.class.getName(), photo.getComponent().getClassName());
		assertEquals(Common.url_photo + key, photo.getStringExtra("url"));
	}
}
