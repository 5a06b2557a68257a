package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Gallery;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	// A photo's detail, opened from its marker on the trip's map: previous and next, the photo in a
	// viewer, back to its point on the map, its comment edited, then the photo deleted.
	@Test
	public void browsesEditsAndDeletesAPhoto() throws Exception {
		int id = trip("奈良", T0, 0, 35.00, 135.00, 30, 35.02, 135.02);
		photo(id, 5, 35.001, 135.001, "門", "朝");
		photo(id, 10, 35.005, 135.005, "橋", "渡った");
		photo(id, 20, 35.01, 135.01, "寺", "");
		LogMapView logMap = openMap();
		GoogleMap map = map(logMap);
		List<Marker> markers = map.getMarkers();

		Intent open = open(logMap, map, markers.get(1));
		CommentList detail = Robolectric.buildActivity(CommentList.class, open).setup().get();
		waitUntil(() -> text(detail, R.id.commentlist_title).length() > 0);
		assertShows(detail, "橋", "渡った", 10);
		detail.findViewById(R.id.commentlist_before_btn).performClick();
		assertShows(detail, "門", "朝", 5);
		assertFalse(detail.findViewById(R.id.commentlist_before_btn).isEnabled());
		detail.findViewById(R.id.commentlist_after_btn).performClick();
		detail.findViewById(R.id.commentlist_after_btn).performClick();
		assertShows(detail, "寺", "", 20);
		assertFalse(detail.findViewById(R.id.commentlist_after_btn).isEnabled());

		detail.findViewById(R.id.commentlist_picture).performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("image/*", viewer.getType());
		assertEquals(new File(folder(id), (T0 + 20 * MINUTE) + ".jpg").getPath(), viewer.getData().getPath());

		detail.findViewById(R.id.commentlist_topoint_btn).performClick();
		assertTrue(detail.isFinishing());
		shadowOf(logMap).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(135.01, map.getCameraPosition().target.longitude, 1e-9);
		assertTrue(markers.get(2).isInfoWindowShown());
		assertEquals(2, ((Gallery) logMap.findViewById(R.id.gallery1)).getSelectedItemPosition());

		open = open(logMap, map, markers.get(1));
		ActivityController<CommentList> controller = Robolectric.buildActivity(CommentList.class, open).setup();
		CommentList edited = controller.get();
		waitUntil(() -> text(edited, R.id.commentlist_title).length() > 0);
		edited.findViewById(R.id.commentlist_edit_btn).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent edit = shadowOf(edited).getNextStartedActivityForResult().intent;
		controller.pause();
		CommentActivity form = Robolectric.buildActivity(CommentActivity.class, edit).setup().get();
		EditText title = form.findViewById(R.id.editText1);
		EditText comment = form.findViewById(R.id.editText2);
		assertEquals("橋", title.getText().toString());
		assertEquals("渡った", comment.getText().toString());
		title.setText("石橋");
		comment.setText("雨の中を渡った");
		form.onClickSave(null);
		shadowOf(edited).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		controller.resume();
		waitUntil(() -> text(edited, R.id.commentlist_title).equals("石橋"));
		assertShows(edited, "石橋", "雨の中を渡った", 10);
		Dao dao = new Dao(edited);
		assertEquals("雨の中を渡った", dao.getPictureData(id).get(1).getComment());

		File photo = new File(folder(id), (T0 + 10 * MINUTE) + ".jpg");
		assertTrue(photo.exists());
		edited.findViewById(R.id.commentlist_edit_btn).performClick();
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(edited.isFinishing());
		assertFalse(photo.exists());
		List<CommentInfo> rows = dao.getPictureData(id);
		assertEquals(2, rows.size());
		assertEquals("寺", rows.get(1).getComment_title());
		shadowOf(logMap).receiveResult(open, shadowOf(edited).getResultCode(), shadowOf(edited).getResultIntent());
		waitUntil(() -> map.getMarkers().size() == 2);
		assertEquals(2, map.getMarkers().size());
		assertEquals("寺", map.getMarkers().get(1).getTitle());
	}

	// A published trip's photos are not edited on the phone.
	@Test
	public void refusesToEditAPublishedTripsPhoto() throws Exception {
		int id = trip("京都", T0, 0, 35.00, 135.00, 30, 35.02, 135.02);
		photo(id, 5, 35.001, 135.001, "門", "朝");
		new Dao(app()).setOpenFlagTrue(id, 42, "taro");
		LogMapView logMap = openMap();
		GoogleMap map = map(logMap);
		CommentList detail = Robolectric.buildActivity(CommentList.class, open(logMap, map, map.getMarkers().get(0))).setup().get();
		waitUntil(() -> text(detail, R.id.commentlist_title).length() > 0);
		shadowOf(detail).clearNextStartedActivities();
		detail.findViewById(R.id.commentlist_edit_btn).performClick();
		assertEquals(detail.getString(R.string.tabilist_editlist_prohibitdialog_message2), message(dialog()));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(1, new Dao(detail).getPictureData(id).size());
	}

	private static Intent open(LogMapView logMap, GoogleMap map, Marker marker) {
		map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
		return shadowOf(logMap).getNextStartedActivityForResult().intent;
	}

	private static void assertShows(CommentList detail, String title, String comment, int minute) {
		assertEquals(title, text(detail, R.id.commentlist_title));
		assertEquals(comment, text(detail, R.id.commentlist_comment));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").format(T0 + minute * MINUTE), text(detail, R.id.commentlist_date));
	}
}
