package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		StubServer.start();
	}

	// An account made in NewAccountActivity publishes a recorded trip with its two photos from "my trips".
	@Test
	public void publishesRecordedTripWithTwoPhotos() throws Exception {
		int id = recordedTrip("京都の旅", 60);
		NewAccountActivity signUp = signUp("taro", "pw1");
		waitUntil(() -> dialog() != null && dialog().isShowing());
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);

		ActivityController<TabiList> list = Robolectric.buildActivity(TabiList.class,
				shadowOf(signUp).getNextStartedActivity()).setup();
		rowsShown(list.get());
		row(list.get(), 0).findViewById(R.id.tabilistitem_textbtn2).performClick();
		press(dialog(), DialogInterface.BUTTON_NEUTRAL); // publish the whole track, untrimmed

		Intent select = shadowOf(list.get()).getNextStartedActivity();
		list.pause();
		SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, select).setup().get();
		ListView pictures = picker.findViewById(R.id.selectpictureactivity_listview);
		idle();
		pictures.performItemClick(pictures.getChildAt(1), 1, 1); // the thumbnail is chosen already
		picker.doAction(null);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent upload = shadowOf(picker).getNextStartedService();
		list.resume();

		runUpload(upload);
		waitUntil(() -> text(row(list.get(), 0), R.id.tabilist_openflag).contains("taro"));
		assertEquals("状態：公開中(taro)", text(row(list.get(), 0), R.id.tabilist_openflag));
		assertEquals("非公開", text(row(list.get(), 0), R.id.tabilistitem_textbtn2));
		TitleTbInfo trip = new Dao(app()).getTitleTbInfo(id);
		assertEquals(1, trip.getOpenflag());
		assertEquals("taro", trip.getAuthorName());
		int sid = trip.getServer_id();
		assertEquals(61, count(publishedFile(sid, "GeoList.gpx"), "<trkpt"));
		String photos = publishedFile(sid, "CommentList.gpx");
		assertTrue(photos, photos.contains("<src>1700000060000.jpg</src>") && photos.contains("<src>1700000120000.jpg</src>"));
		for (String pic : new String[] { "1700000060000.jpg", "1700000120000.jpg" }) {
			Bitmap sent = image("get_image.php?id=" + sid + "&file=" + pic + "&mode=0");
			assertEquals(700, sent.getWidth());
			assertEquals(525, sent.getHeight());
		}
	}

	// A chosen photo that can't be decoded shows as "no picture" in the picker, and the upload fails: the trip
	// is not published with a photo missing.
	@Test
	public void refusesTripWithUndecodablePhoto() throws Exception {
		account("shichiro", "pw8");
		int id = recordedTrip("姫路", 60);
		spoil(new File(folder(id), "1700000060000.jpg"));
		TabiList list = tabiList(0);
		row(list, 0).findViewById(R.id.tabilistitem_textbtn2).performClick();
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ListView pictures = picker.findViewById(R.id.selectpictureactivity_listview);
		idle();
		Bitmap noPicture = BitmapFactory.decodeResource(picker.getResources(), R.drawable.no_picture);
		ImageView spoilt = pictures.getChildAt(0).findViewById(R.id.selectpictureactivity_item_imageview);
		waitUntil(() -> shown(spoilt).sameAs(noPicture));
		pictures.performItemClick(pictures.getChildAt(1), 1, 1);
		picker.doAction(null);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		runUpload(shadowOf(picker).getNextStartedService());
		assertEquals(0, new Dao(app()).getTitleTbInfo(id).getOpenflag());
	}

	// Published without pictures, the trip keeps the trim chosen in TabiList: 15 minutes cut at both ends; its
	// title reaches the server intact.
	@Test
	public void publishesTrimmedTripWithoutPictures() throws Exception {
		account("jiro", "pw2");
		int id = recordedTrip("奈良 & 吉野", 60);
		TabiList list = tabiList(0);
		row(list, 0).findViewById(R.id.tabilistitem_textbtn2).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE); // YES: trim
		SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ListView pictures = picker.findViewById(R.id.selectpictureactivity_listview);
		idle();
		pictures.performItemClick(pictures.getChildAt(0), 0, 0); // unchoose the thumbnail: asks first
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		picker.doAction(null);
		assertEquals(app().getString(R.string.selectpictureactivity_uploaddialognopicture_message), message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		runUpload(shadowOf(picker).getNextStartedService());

		int sid = new Dao(app()).getTitleTbInfo(id).getServer_id();
		String track = publishedFile(sid, "GeoList.gpx");
		assertEquals(29, count(track, "<trkpt"));
		assertTrue(track.contains("lat=\"" + (35.0 + 16 * 0.001) + "\""));
		assertFalse(track.contains("lat=\"" + (35.0 + 15 * 0.001) + "\""));
		assertFalse(publishedFile(sid, "CommentList.gpx").contains("<wpt"));
		assertTrue(get("get_titletbinfo.php?author=jiro&type=&area=&id=&offset=0").contains("<title>奈良 &amp; 吉野</title>"));
	}

	// Unpublishing is the author's alone; then the server forgets the trip and the row turns private again.
	@Test
	public void unpublishesTrip() throws Exception {
		account("saburo", "pw3");
		int id = recordedTrip("大阪", 20);
		int sid = publish(id);
		account("shiro", "pw4");
		TabiList list = tabiList(0);
		row(list, 0).findViewById(R.id.tabilistitem_textbtn2).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.tabilist_illegalaccounterrordialog), message(dialog()));
		assertEquals(21, count(publishedFile(sid, "GeoList.gpx"), "<trkpt"));

		account("saburo", "pw3");
		row(list, 0).findViewById(R.id.tabilistitem_textbtn2).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> text(row(list, 0), R.id.tabilistitem_textbtn2).equals("公開"));
		assertEquals("状態：", text(row(list, 0), R.id.tabilist_openflag));
		TitleTbInfo trip = new Dao(app()).getTitleTbInfo(id);
		assertEquals(0, trip.getOpenflag());
		assertEquals(-1, trip.getServer_id());
		assertEquals("0", publishedFile(sid, "GeoList.gpx"));
		assertEquals("0", get("get_titletbinfo.php?author=saburo&type=&area=&id=&offset=0"));
	}

	// KML from the published copy: the whole route, the reduced one (every 10th point), none once the server lost it.
	@Test
	public void exportsKml() throws Exception {
		account("goro", "pw5");
		int id = recordedTrip("神戸", 60);
		int sid = publish(id);
		TabiList list = tabiList(0);
		File folder = new File(StorageCheck.getStoragePaths(app()).get(0) + "/tabilog/kml");

		String done = app().getString(R.string.tabilist_showklmsuccessdialog_message);
		assertEquals(done, exportKml(list, 4, "full"));
		String kml = read(new File(folder, "full.kml"));
		assertEquals(61, count(kml, ",0.000000\n"));
		assertTrue(kml.contains("<name>神戸</name>"));
		assertTrue(kml.contains("http://tripmap.example/sp_app/get_image.php?id=" + sid + "&amp;file=1700000120000.jpg"));
		assertTrue(kml.contains("<name>photo2</name>"));
		assertTrue(kml.contains("<coordinates>" + (135.0 + 0.001) + "," + (35.0 + 0.001) + ",0.000000</coordinates>"));

		assertEquals(done, exportKml(list, 5, "small"));
		String reduced = read(new File(folder, "small.kml"));
		assertEquals(7, count(reduced, ",0.000000\n"));
		for (int i = 0; i <= 60; i += 10) {
			assertTrue(reduced.contains((135.0 + i * 0.001) + "," + (35.0 + i * 0.001) + ",0.000000\n"));
		}
		assertFalse(reduced.contains((135.0 + 0.001) + "," + (35.0 + 0.001) + ",0.000000\n"));

		assertEquals("1", post("delete_title", "name=goro&pw=pw5&id=" + sid));
		assertEquals(app().getString(R.string.tabilist_showerrordialog_klmfalsemessage), exportKml(list, 4, "gone"));
		assertFalse(new File(folder, "gone.kml").exists());
	}

	// UploadService's track rules: trimming keeps what lies strictly more than 15 minutes from both ends;
	// from 50000 points on, only every other point (the even ones) is sent, trimmed or not.
	@Test
	public void uploadTrimsAndThinsTrack() throws Exception {
		account("rokuro", "pw6");
		Dao dao = new Dao(app());
		int small = trip("short", 1L);
		for (int minute : new int[] { 0, 10, 15, 16, 30, 44, 45, 60 }) {
			dao.setLocationData(small, minute * 60000L, minute / 1000.0, 135.0);
		}
		String trimmed = upload(small, true);
		assertEquals(3, count(trimmed, "<trkpt"));
		for (int minute : new int[] { 16, 30, 44 }) {
			assertTrue(trimmed.contains("lat=\"" + minute / 1000.0 + "\""));
		}
		assertEquals(8, count(upload(small, false), "<trkpt"));

		int big = trip("long", 2L);
		DatabaseHelper.getInstance(app()).execSql("WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n"
				+ " WHERE i < 49999) INSERT INTO location_tb (TITLE_ID, DATE, LAT, LNG) SELECT " + big
				+ ", i * 1000, i / 1000.0, 135.0 FROM n");
		String thinned = upload(big, false);
		assertEquals(25000, count(thinned, "<trkpt"));
		assertTrue(thinned.contains("lat=\"0.0\"") && thinned.contains("lat=\"49.998\""));
		assertFalse(thinned.contains("lat=\"0.001\""));
		String both = upload(big, true); // 15 minutes = 900 points: 902, 904 ... 49098 stay
		assertEquals(24099, count(both, "<trkpt"));
		assertTrue(both.contains("lat=\"0.902\"") && both.contains("lat=\"49.098\""));
		assertFalse(both.contains("lat=\"0.9\"") || both.contains("lat=\"0.901\"") || both.contains("lat=\"49.1\""));
	}

	private static String upload(int id, boolean trim) throws Exception {
		runUpload(new Intent(app(), UploadService.class).putExtra("Title_id", id).putExtra("Index", 0)
				.putExtra("CommentList", new ArrayList<CommentInfo>()).putExtra("trimFlag", trim));
		int sid = new Dao(app()).getTitleTbInfo(id).getServer_id();
		return publishedFile(sid, "GeoList.gpx");
	}

	/** A file of the published trip as the server keeps it ("0" when it has none). */
	private static String publishedFile(int sid, String name) {
		return get("readxml.php?id=" + sid + "&file=" + sid + name);
	}

	/** Exports through the trip's menu item; returns what the result dialog says, and closes it. */
	private static String exportKml(TabiList list, int item, String name) throws Exception {
		menu(list, 0, item);
		idle();
		AlertDialog ask = dialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		press(ask, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> dialog() != ask && dialog().isShowing());
		String said = message(dialog());
		dialog().dismiss();
		return said;
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
	}

	private static int count(String s, String part) {
		int n = 0;
		for (int at = s.indexOf(part); at >= 0; at = s.indexOf(part, at + 1)) {
			n++;
		}
		return n;
	}
}
