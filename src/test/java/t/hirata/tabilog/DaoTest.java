package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static t.hirata.tabilog.Fixtures.*;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	// Trimming is offered only for a track over 30 minutes; a photo's time finds the track point
	// nearest it, whichever side it falls on; a trip without track has neither.
	@Test
	public void trimCheckAndNearestTrackPoint() throws Exception {
		int walk = trip("散歩", T0, 0, 35.00, 135.00, 10, 35.01, 135.00, 20, 35.02, 135.00, 30, 35.03, 135.00);
		Dao dao = new Dao(app());
		assertFalse(dao.trimingAvailableCheck(walk));
		dao.setLocationData(walk, T0 + 31 * MINUTE, 35.04, 135.00);
		assertTrue(dao.trimingAvailableCheck(walk));

		assertEquals(35.00, dao.getNearLatLng(walk, T0 - 5 * MINUTE).latitude, 1e-9);
		assertEquals(35.01, dao.getNearLatLng(walk, T0 + 6 * MINUTE).latitude, 1e-9);
		assertEquals(35.01, dao.getNearLatLng(walk, T0 + 14 * MINUTE).latitude, 1e-9);
		assertEquals(35.04, dao.getNearLatLng(walk, T0 + 60 * MINUTE).latitude, 1e-9);

		int empty = trip("未記録", T0 + 1440 * MINUTE);
		assertFalse(dao.trimingAvailableCheck(empty));
		assertNull(dao.getNearLatLng(empty, T0));
	}

	// A database of the first version, three versions behind, is brought to the current tables.
	@Test
	public void upgradesFirstVersionDatabase() throws Exception {
		app().getDatabasePath("tabilog.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("tabilog.db"), null);
		old.execSQL("CREATE TABLE title_tb(_ID integer primary key autoincrement, TITLE text, DATE long)");
		old.execSQL("CREATE TABLE location_tb(_ID integer primary key autoincrement, TITLE_ID integer, DATE long, LAT double, LNG double)");
		old.execSQL("CREATE TABLE comment_tb(_ID integer primary key autoincrement, TITLE_ID integer, DATE long, LAT double, LNG double, COMMENT_TITLE text, COMMENT text, PIC_NAME text)");
		old.setVersion(1);
		old.close();

		int id = trip("古い旅", T0, 0, 35.00, 135.00);
		Dao dao = new Dao(app());
		assertTrue(dao.setTitle(id, "古い旅", 2, "Kyoto", ""));
		assertTrue(dao.setOpenFlagTrue(id, 42, "taro"));
		assertEquals("taro", dao.getTitleTbInfo(id).getAuthorName());
		assertTrue(dao.setBookMark(id));
		assertEquals(Integer.toString(id), dao.getBookMark());
	}
}
