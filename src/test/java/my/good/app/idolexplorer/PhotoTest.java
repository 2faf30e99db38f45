/*
 * Joins an account from a plain activity and opens the photo screen on Common.url_photo plus the
 * returned key. It waits for the picture to load, expects an intrinsic width of 8, and checks that
 * a PhotoView scale of 2 reads back within 0.01.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import lib.comm.Common;
import lib.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Photo. */
public class PhotoTest extends AppTest {

	@Test
	public void photoShowsUsersPictureAndZooms() {
		Activity host = Robolectric.buildActivity(Activity.class).get();
		int key = join(host, "Photo Owner");

		Act_Photo act = Robolectric.buildActivity(Act_Photo.class, new Intent().putExtra("url", Common.url_photo + key)).setup().get();
		PhotoView view = act.findViewById(R.id.photo_view);
		waitFor(() -> view.getDrawable() != null);
		assertEquals(8, view.getDrawable().getIntrinsicWidth());
		view.setScale(2f);
		assertEquals(2f, view.getScale(), 0.01f);
	}
}
