/*
 * Drives the storage helpers directly against a Robolectric application context, and checks
 * results through the helpers' own readers or a raw SQL query. The video table is tested on
 * upgrade from a version 1 file, then on adding, counting, lookup and deletion. The chart table is
 * read before and after its video id is filled, bitmap files are saved, loaded and removed by
 * type, and the account texts go through CommonFunction setters and getters.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

import lib.comm.CommonFunction;
import lib.data.VideoData;
import lib.db.ChartDBHelper;
import lib.db.VideoDBHelper;
import lib.utils.FileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** VideoDBHelper, ChartDBHelper and FileManager calls no screen makes, and the stored account. */
public class LocalStorageTest extends AppTest {

	/**
	 * Application context for the database and file helpers; CommonFunction is given a built
	 * activity instead.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	static VideoData video(String videoId, String title, String name) {
		VideoData video = new VideoData();
		video.setVideoId(videoId);
		video.setTitle(title);
		video.setName(name);
		return video;
	}

	/**
	 * Joins each row as idx followed by videoId, with the inner query ordered by idx, so rows 0 to
	 * 2 with ids a, b, c read "0a,1b,2c".
	 */
	static String idxAndIds(VideoDBHelper videos) {
		return DatabaseUtils.stringForQuery(videos.getReadableDatabase(),
				"SELECT group_concat(idx || videoId) FROM (SELECT idx, videoId FROM kmusic_video ORDER BY idx)", null);
	}

	@Test
	public void versionOneVideoFileIsRenumberedInSeqOrderThenCheckedCountedAndDeleted() {
		File path = context.getDatabasePath(VideoDBHelper.DB_NAME);
		// openOrCreateDatabase needs the databases directory, which may not exist before any
		// helper has opened a database.
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL(VideoDBHelper.DB_CRTE);
		// Rows go in out of seq order (9, 3, 7) with titles "c+song", "a+song", "b+song", so the
		// upgrade must sort by seq: seq 3 gives a idx 0, seq 7 gives b idx 1, seq 9 gives c idx 2.
		for (Object[] row : new Object[][] {{9, "c"}, {3, "a"}, {7, "b"}})
			old.execSQL("INSERT INTO kmusic_video (seq, videoId, title, detail) VALUES (?, ?, ?, 'LUMINA')", new Object[] {row[0], row[1], row[1] + "+song"});
		// Version 1 makes VideoDBHelper run its upgrade on open, and closing frees the file for
		// the helper.
		old.setVersion(1);
		old.close();

		VideoDBHelper videos = new VideoDBHelper(context);
		assertEquals("0a,1b,2c", idxAndIds(videos));
		ArrayList<VideoData> list = new ArrayList<>();
		videos.getVideoList(list);
		// The stored "a+song" reads back as "a song", so getVideoList turns the plus into a space.
		assertEquals("a song", list.get(0).getTitle());

		assertTrue(videos.checkVideo("b"));
		assertFalse(videos.checkVideo("z"));
		assertEquals(3, videos.getCount());
		// delVideo takes an idx, not a video id: idx 1 is b, so the count drops to 2 and b is no
		// longer found.
		videos.delVideo(1);
		assertEquals(2, videos.getCount());
		assertFalse(videos.checkVideo("b"));
	}

	@Test
	public void addVideoTakesTheCountAsIdxAndRefusesADuplicateId() {
		VideoDBHelper videos = new VideoDBHelper(context);
		// With ids a, b, a, c the second a is refused, so c takes idx 2, the row count at that
		// point, not 3.
		for (String id : new String[] {"a", "b", "a", "c"}) videos.addVideo(video(id, "Title " + id, "LUMINA"));
		assertEquals("0a,1b,2c", idxAndIds(videos));
	}

	@Test
	public void chartRowGetsItsVideoIdByRankAndDecodesText() {
		ChartDBHelper chart = new ChartDBHelper(context);
		VideoData video = video("k-Heas8VOcI", "Moon rise 달빛", "A&B 100%");
		video.setRank(2);
		// insertChart leaves the video id unset, so the first read gives null; updateVideoId then
		// fills it for the row with rank 2.
		chart.insertChart(video);
		ArrayList<VideoData> list = new ArrayList<>();
		chart.getChartList(list);
		assertNull(list.get(0).getVideoId());

		chart.updateVideoId(video);
		list.clear();
		chart.getChartList(list);
		assertEquals(1, list.size());
		assertEquals("k-Heas8VOcI", list.get(0).getVideoId());
		// Korean text, an ampersand and a percent sign all round-trip unchanged.
		assertEquals("Moon rise 달빛", list.get(0).getTitle());
		assertEquals("A&B 100%", list.get(0).getName());
	}

	@Test
	public void filesOfEachTypeAreSavedLoadedDeletedAndCleared() {
		FileManager files = new FileManager(context);
		for (int type = 10; type <= 12; type++) files.saveBitmaptoFile(type, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertNotNull(files.loadFiletoBitmap(11));

		// deleteFilet removes only type 11, and clear then removes the remaining types.
		files.deleteFilet(11);
		assertNull(files.loadBitmaptoFile(11));
		assertNotNull(files.loadBitmaptoFile(12));

		files.clear();
		assertNull(files.loadBitmaptoFile(10));
		assertNull(files.loadBitmaptoFile(12));
	}

	@Test
	public void storedNullTextReadsEmptyAndBothNameGettersShareOneValue() {
		Activity act = Robolectric.buildActivity(Act_ToS.class).setup().get();
		CommonFunction mCF = new CommonFunction(act);
		// setName and getUserName share one stored value, and a null stored through any of the
		// three setters reads back as an empty string.
		mCF.setName("Hana");
		assertEquals("Hana", mCF.getUserName());

		mCF.setUserName(null);
		mCF.setAbout(null);
		mCF.setAdId(null);
		assertEquals("", mCF.getName());
		assertEquals("", mCF.getAbout());
		assertEquals("", mCF.getAdId());
	}
}
