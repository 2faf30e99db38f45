/*
 * Drives Act_Join: the default name and input checks, taking a profile picture through a chooser
 * and the cache file, agreeing in Act_ToS, and the upload as seen on the stub server. It also
 * covers an unreadable picture and a user under review. agreeToTerms is the shared step: tv_ok
 * starts Act_ToS with its button shown, and the given result code is fed back to the screen.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.utils.FileManager;
import lib.utils.JsonManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Join. */
public class JoinTest extends AppTest {

	static void agreeToTerms(Act_Join act, int resultCode) {
		Intent terms = clickAndGetStarted(act, R.id.tv_ok);
		assertEquals(Act_ToS.class.getName(), terms.getComponent().getClassName());
		assertTrue(terms.getBooleanExtra("SHOW_BUTTON", false));
		shadowOf(act).receiveResult(terms, resultCode, null);
	}

	@Test
	public void newUserJoinsWithCameraPictureAfterAgreeingToTerms() throws Exception {
		// Act_Init runs first so the device has a stored ad id, which the default name is built
		// from.
		Act_Init init = Robolectric.buildActivity(Act_Init.class).setup().get();
		waitFor(() -> shadowOf(init).getNextStartedActivity() != null);
		// Gives the gallery pick intent and the camera intent each a resolving activity, so the
		// chooser has apps to offer.
		for (Intent app : new Intent[] {new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE)}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "app." + app.getAction();
			info.activityInfo.name = "Picker";
			shadowOf(init.getPackageManager()).addResolveInfoForIntent(app, info);
		}
		Act_Join act = Robolectric.buildActivity(Act_Join.class).setup().get();

		String name = act.etName.getText().toString();
		// The default name is "User" plus the ad id's first dash-separated part. The default about
		// text is refused as too short, and after that an empty name is refused.
		assertEquals("User" + new CommonFunction(act).getAdId().split("-")[0], name);
		act.findViewById(R.id.tv_ok).performClick();
		assertEquals(act.getString(R.string.profile_about_short), ShadowToast.getTextOfLatestToast());
		act.etName.setText("");
		act.etAboutMe.setText("Camera about");
		act.findViewById(R.id.tv_ok).performClick();
		assertEquals(act.getString(R.string.profile_name_short), ShadowToast.getTextOfLatestToast());
		act.etName.setText(name);

		// The chooser wraps a camera capture that writes to a content uri under the app's
		// fileprovider authority.
		Intent chooser = clickAndGetStarted(act, R.id.iv_edit);
		Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertEquals("my.good.app.idolexplorer.fileprovider", output.getAuthority());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(10, 200, 30));
		// Plays the camera's part by writing a 40 by 30 green PNG to tempImage in the external
		// cache, which the screen reads when the chooser returns OK.
		try (FileOutputStream out = new FileOutputStream(new File(act.getExternalCacheDir(), "tempImage"))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, null);

		// Declining the terms only shows the tos_agree toast. Accepting joins the user and opens
		// Act_Main.
		agreeToTerms(act, Activity.RESULT_CANCELED);
		assertEquals(act.getString(R.string.tos_agree), ShadowToast.getTextOfLatestToast());
		agreeToTerms(act, Activity.RESULT_OK);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);

		assertEquals(Act_Main.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		int key = new CommonFunction(act).getUserKey();
		assertTrue(key > 0);
		// Reading the photo back from the server checks the picture itself was uploaded, with the
		// same width and colour.
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(Common.url_photo + key).openStream());
		assertEquals(40, uploaded.getWidth());
		assertEquals(Color.rgb(10, 200, 30), uploaded.getPixel(5, 5));
	}

	@Test
	public void pictureThatCannotBeReadLeavesTheDefault() throws Exception {
		Act_Join act = Robolectric.buildActivity(Act_Join.class).setup().get();
		File temp = new File(act.getExternalCacheDir(), "tempImage");
		temp.delete();
		// A missing tempImage keeps profileBitmap as the default bitmap.
		act.onActivityResult(Act_Join.ACT_RESULT_PROFILE_IMAGE, Activity.RESULT_OK, null);
		assertSame(act.defaultBitmap.getBitmap(), act.profileBitmap);

		Files.writeString(temp.toPath(), "not a picture");
		// Turning off invalid image data makes Robolectric's decoder fail on the text file, so
		// this case also keeps the default.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		act.onActivityResult(Act_Join.ACT_RESULT_PROFILE_IMAGE, Activity.RESULT_OK, null);
		assertSame(act.defaultBitmap.getBitmap(), act.profileBitmap);
	}

	@Test
	public void userUnderReviewGetsTheReviewDialogWithTheDefaultPicture() {
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		// doLogin answers 310 for this ad id on the stub server. Joining with it then shows the
		// review dialog instead of opening Act_Main.
		new CommonFunction(any).setAdId("00000000-review-0000-0000-000000000000");
		assertEquals(310, new JsonManager(any).doLogin());
		Act_Join act = Robolectric.buildActivity(Act_Join.class).setup().get();
		act.etAboutMe.setText("Review about");

		agreeToTerms(act, Activity.RESULT_OK);
		String review = act.getString(R.string.status_profile_review);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& review.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		// The name comes from the ad id's first part, and picture file 10 has the default bitmap's
		// width since none was chosen. OK on the dialog finishes the screen.
		assertEquals("User00000000", act.etName.getText().toString());
		assertEquals(act.defaultBitmap.getBitmap().getWidth(), new FileManager(act).loadFiletoBitmap(10).getWidth());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(act::isFinishing);
	}
}
