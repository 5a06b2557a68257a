package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static t.hirata.tabilog.Fixtures.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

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
}
