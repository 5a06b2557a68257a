package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddPictureActivityTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	// Adds three photos to a trip: one placed by its EXIF GPS, one at the track point nearest its
	// EXIF time, one with neither at the map's centre and a date typed in; each is copied into the
	// trip's folder and stored. An unreadable file and mistyped dates are refused.
	@Test
	public void addsPhotosPlacedByGpsTimeOrMapCentre() throws Exception {
		int id = trip("嵐山", T0, 0, 35.00, 135.00, 10, 35.01, 135.00, 20, 35.02, 135.00);
		TabiList list = tabiList(0);
		menu(list, 0, 3);
		AddPictureActivity add = Robolectric.buildActivity(AddPictureActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		GoogleMap map = map(add);
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		SimpleDateFormat exifDate = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

		answer(add, new File(add.getCacheDir(), "gone.jpg"));
		assertMessage(add, R.string.addpictureactivity_showfalseexiferrordialog_message);
		assertFalse(add.findViewById(R.id.addpictureactivity_saveBtn).isEnabled());

		File gps = jpeg(new File(add.getCacheDir(), "gps.jpg"), 8, 6, Color.BLACK);
		ExifInterface exif = new ExifInterface(gps.getPath());
		exif.setAttribute(ExifInterface.TAG_DATETIME, "2023:11:15 08:30:00");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "34/1,59/1,24/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "135/1,40/1,12/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		pickAndSave(add, gps);

		File timed = jpeg(new File(add.getCacheDir(), "timed.jpg"), 8, 6, Color.BLACK);
		exif = new ExifInterface(timed.getPath());
		exif.setAttribute(ExifInterface.TAG_DATETIME, exifDate.format(T0 + 9 * MINUTE));
		exif.saveAttributes();
		pickAndSave(add, timed);

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.03, 135.01), 16));
		File bare = jpeg(new File(add.getCacheDir(), "bare.jpg"), 8, 6, Color.BLACK);
		pick(add, bare);
		typeDate(add, "2023", "13", "15", "08", "30");
		assertMessage(add, R.string.addpictureactivity_showdateformaterrordialog_message);
		typeDate(add, "2023", "11", "", "08", "30");
		assertMessage(add, R.string.addpictureactivity_showdatetexterrordialog_message);
		typeDate(add, "2023", "11", "15", "08", "30");

		// The same date as the first photo: its copy is renamed, not written over the first.
		long date = exifDate.parse("2023:11:15 08:30:00").getTime();
		List<CommentInfo> rows = new Dao(add).getPictureData(id);
		assertEquals(3, rows.size());
		check(rows, id, date + ".jpg", date, 34.99, 135.67, gps);
		check(rows, id, (T0 + 9 * MINUTE) + ".jpg", T0 + 9 * MINUTE, 35.01, 135.00, timed);
		check(rows, id, "a" + date + ".jpg", date, 35.03, 135.01, bare);
		assertEquals(3, map.getMarkers().stream().filter(m -> !m.getSnippet().equals("-1")).count());
	}

	// A trip with no track yet opens too: its map is drawn without a first point to go to.
	@Test
	public void opensForTripWithoutTrack() throws Exception {
		trip("未記録", T0);
		TabiList list = tabiList(0);
		menu(list, 0, 3);
		AddPictureActivity add = Robolectric.buildActivity(AddPictureActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, add.findViewById(R.id.addpictureactivity_progressbar).getVisibility());
	}

	// Taps "add" and answers the document picker with the file.
	private static void answer(AddPictureActivity add, File jpeg) {
		add.findViewById(R.id.addpictureactivity_addBtn).performClick();
		Intent open = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
		assertEquals("image/*", open.getType());
		shadowOf(add).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
	}

	private static void pick(AddPictureActivity add, File jpeg) {
		answer(add, jpeg);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(add.findViewById(R.id.addpictureactivity_saveBtn).isEnabled());
	}

	private static void pickAndSave(AddPictureActivity add, File jpeg) {
		pick(add, jpeg);
		add.findViewById(R.id.addpictureactivity_saveBtn).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	// Taps "save" and types the date into the dialog asking for it.
	private static void typeDate(AddPictureActivity add, String... typed) {
		add.findViewById(R.id.addpictureactivity_saveBtn).performClick();
		AlertDialog dialog = dialog();
		int[] fields = {R.id.addpictureactivity_editdatedialog_year, R.id.addpictureactivity_editdatedialog_month,
				R.id.addpictureactivity_editdatedialog_date, R.id.addpictureactivity_editdatedialog_hour,
				R.id.addpictureactivity_editdatedialog_minut};
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(typed[i]);
		}
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static void assertMessage(AddPictureActivity add, int message) {
		assertEquals(add.getString(message), message(dialog()));
	}

	private static void check(List<CommentInfo> rows, int id, String name, long date, double lat, double lng, File source) {
		CommentInfo row = rows.stream().filter(r -> r.getPic_name().equals(name)).findFirst().get();
		assertEquals(date, row.getDate());
		assertEquals(lat, row.getLat(), 1e-6);
		assertEquals(lng, row.getLng(), 1e-6);
		assertEquals(source.length(), new File(folder(id), name).length());
	}
}
