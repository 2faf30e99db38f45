/*
 * Checks the chart tab of Act_Main: ten videos loaded from the server, a cache kept in
 * ChartDBHelper and read on a later start the same day, a reload by pull, and playback on a click.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.VideoData;
import lib.db.ChartDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Chart. */
public class ChartTest extends AppTest {

	@Test
	public void pullsLayOutTheClearedListAndASecondPullDuringTheReloadKeepsOneChart() throws Exception {
		Frag_Chart frag = Robolectric.buildActivity(Act_Main.class).setup().get().fragChart;
		// Laying the list out right after a pull, while the reload has cleared chartList, must
		// show zero rows rather than fail.
		pull(frag.swipeRefreshLayout);
		ListView list = frag.listView;
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertEquals(0, list.getCount());

		// A second pull comes while the first reload may still run. Once both settle, exactly ten
		// entries must remain, not a doubled list.
		pull(frag.swipeRefreshLayout);
		Thread.sleep(1000);
		waitFor(() -> frag.chartList.size() >= 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(10, frag.chartList.size());
	}

	@Test
	public void chartComesFromServerOnceADayThenFromCacheAndRefreshReloads() throws Exception {
		Act_Main act = Robolectric.buildActivity(Act_Main.class).setup().get();
		waitFor(() -> act.fragChart.chartList.size() == 10);
		ChartDBHelper cache = new ChartDBHelper(act);
		ArrayList<VideoData> cached = new ArrayList<>();
		cache.getChartList(cached);
		assertEquals(10, cached.size());
		// The first start stores today's day of month as the last login day, and the next start on
		// the same day is expected to read the cache.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), new CommonFunction(act).getLastLoginDay());

		VideoData mine = new VideoData(cached.get(0));
		mine.setTitle("Cached only");
		// Replacing the cache with one edited entry shows whether a new main screen reads the
		// cache: it must show just that entry.
		cache.deleteChart();
		cache.insertChart(mine);
		Frag_Chart frag = Robolectric.buildActivity(Act_Main.class).setup().get().fragChart;
		waitFor(() -> frag.chartList.size() == 1);
		assertEquals("Cached only", frag.chartList.get(0).getTitle());

		// A pull loads the server's ten again in place of the cache; the first title comes from
		// the stub data.
		pull(frag.swipeRefreshLayout);
		waitFor(() -> frag.chartList.size() == 10);
		assertEquals("LUMINA - Moonrise (Official MV)", frag.chartList.get(0).getTitle());

		// Clicking row 3 opens the player with type 0 and index 3.
		frag.listView.performItemClick(null, 3, 3);
		Intent play = shadowOf(frag.getActivity()).getNextStartedActivity();
		assertEquals(Act_Youtube_Player.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra(JSON.TYPE, -1));
		assertEquals(3, play.getIntExtra(JSON.INDEX, -1));
	}
}
