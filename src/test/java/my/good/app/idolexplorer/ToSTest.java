/*
 * Opens the terms screen, which loads the server's terms-of-service page in both cases. With the
 * SHOW_BUTTON extra true the button bar shows, and agree or disagree finishes with OK or
 * cancelled. Without the extra the bar is gone.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import lib.comm.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Terms. */
public class ToSTest extends AppTest {

	/**
	 * Builds a screen with buttons, checks the page and bar, presses the given button and returns
	 * the finishing activity so its result code can be read.
	 */
	static Act_ToS answer(int button) {
		Intent asked = new Intent(RuntimeEnvironment.getApplication(), Act_ToS.class).putExtra("SHOW_BUTTON", true);
		Act_ToS act = Robolectric.buildActivity(Act_ToS.class, asked).setup().get();
		assertEquals(Common.SERVER + "/terms-of-service", shadowOf(act.webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_sub_menu).getVisibility());
		act.findViewById(button).performClick();
		assertTrue(act.isFinishing());
		return act;
	}

	@Test
	public void termsWithButtonsGiveTheAnswerAndWithoutHideThem() {
		assertEquals(Activity.RESULT_OK, shadowOf(answer(R.id.tv_agree)).getResultCode());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(answer(R.id.tv_disagree)).getResultCode());

		Act_ToS read = Robolectric.buildActivity(Act_ToS.class).setup().get();
		assertEquals(Common.SERVER + "/terms-of-service", shadowOf(read.webView).getLastLoadedUrl());
		assertEquals(View.GONE, read.findViewById(R.id.ll_sub_menu).getVisibility());
	}
}
