/*
 * Checks two library views on a plain Act_ToS: Dialog_Profile shows an image, and
 * DragNDropListView starts a drag only from the left quarter of a row and reports the rows of the
 * drop. touch sends a single event to the centre of a given row.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lib.dialog.Dialog_Profile;
import lib.view.DragListener;
import lib.view.DragNDropListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Dialog_Profile and DragNDropListView, library views no screen uses. */
public class LibraryViewsTest extends AppTest {

	@Test
	public void profileDialogShowsTheProfileImage() {
		Activity act = Robolectric.buildActivity(Act_ToS.class).setup().get();
		Dialog_Profile dialog = new Dialog_Profile(act);
		dialog.show();

		assertTrue(dialog.isShowing());
		ImageView profile = dialog.findViewById(R.id.iv_profile);
		assertNotNull(profile.getDrawable());
	}

	@Test
	public void dragFromLeftQuarterDropsOnTheRowWhereItEnds() {
		Activity act = Robolectric.buildActivity(Act_ToS.class).setup().get();
		DragNDropListView list = new DragNDropListView(act, null);
		list.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d", "e"}));
		List<String> events = new ArrayList<>();
		list.setDropListener((from, to) -> events.add("drop " + from + " " + to));
		list.setDragListener(new DragListener() {
			public void onStartDrag(View itemView) { events.add("start"); }
			public void onDrag(int x, int y, ListView listView) { events.add("drag"); }
			public void onStopDrag(View itemView) { events.add("stop"); }
		});
		// Laid out 400 px wide with five rows, so x 50 falls inside the left quarter (below 100)
		// and x 150 does not.
		list.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 800);

		// Down on row 0, move to row 1 and up on row 2 give start, two drags, stop and a drop from
		// 0 to 2.
		touch(list, MotionEvent.ACTION_DOWN, 50, 0);
		touch(list, MotionEvent.ACTION_MOVE, 50, 1);
		touch(list, MotionEvent.ACTION_UP, 50, 2);
		assertEquals(List.of("start", "drag", "drag", "stop", "drop 0 2"), events);

		events.clear();
		// Starting at x 150, outside the left quarter, no listener is called at all.
		touch(list, MotionEvent.ACTION_DOWN, 150, 0);
		touch(list, MotionEvent.ACTION_UP, 150, 2);
		assertEquals(List.of(), events);
	}

	static void touch(ListView list, int action, int x, int row) {
		View child = list.getChildAt(row);
		// Down time and event time are 0, and y is the child's vertical midpoint so the event
		// lands on that row.
		list.onTouchEvent(MotionEvent.obtain(0, 0, action, x, (child.getTop() + child.getBottom()) / 2, 0));
	}
}
