package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyMapViewTest {
	private ServiceController<MyGpsServise> gps;

	// Ends a recording a test left running, as the stop button's result does (statics outlive a test method).
	@After
	public void stopRecording() {
		if (gps != null && MyGpsServise.StartBtnFlag != 0) {
			gps.destroy();
			MyMapView.setStartBtnFlag(MyGpsServise.StartBtnFlag = 0);
		}
	}

	// Start, pause, resume and stop a trip; it is named, listed and drawn on its log map with its distance.
	@Test
	public void recordsTripAndShowsItOnLogMap() throws Exception {
		gpsOn();
		MyTravelRecord home = home();
		home.onClickToMap(null);
		MyMapView mapView = Robolectric.buildActivity(MyMapView.class, shadowOf(home).getNextStartedActivity()).setup().get();
		GoogleMap map = map(mapView);

		startRecording(mapView);
		feed(35.00, 135.0, 1000);
		TitleTbInfo trip = new Dao(app()).getTitleDBList().get(0);
		int tripId = trip.getId();
		assertEquals("新しい記録", trip.getTitle());
		idleFor(25000); // past the start timeout: the first fix cancelled it, fixes keep coming
		feed(35.01, 135.0, 2000);
		List<LatLng> live = map.getPolylines().get(0).getPoints();
		assertEquals(35.01, live.get(live.size() - 1).latitude, 1e-9);

		mapView.findViewById(R.id.button1).performClick(); // pause
		idle();
		assertEquals("再開", text(mapView, R.id.button1));
		feed(36.00, 136.0, 3000); // not recorded while paused
		mapView.findViewById(R.id.button1).performClick(); // resume
		feed(35.02, 135.0, 4000);
		feed(35.03, 135.0, 5000);
		feed(35.04, 135.0, 6000);

		mapView.findViewById(R.id.button3).performClick(); // stop
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent toTitle = shadowOf(mapView).getNextStartedActivity();
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class, toTitle).setup().get();
		((EditText) title.findViewById(R.id.titleactivity_title_edit)).setText("琵琶湖一周");
		title.doSave(null);
		shadowOf(mapView).receiveResult(toTitle, Activity.RESULT_OK, shadowOf(title).getResultIntent());
		assertEquals(MyGpsServise.class.getName(), shadowOf(mapView).getNextStoppedService().getComponent().getClassName());
		gps.destroy();
		assertTrue(mapView.isFinishing());

		List<GeoPointWithTime> stored = new Dao(app()).getGeoListWithTime(tripId);
		assertEquals(5, stored.size());
		assertEquals(35.04, stored.get(4).getLat(), 1e-9);
		assertEquals(6000, stored.get(4).getTime());
		assertEquals("琵琶湖一周", new Dao(app()).getTitleTbInfo(tripId).getTitle());

		TabiList list = rowsShown(Robolectric.buildActivity(TabiList.class, shadowOf(mapView).getNextStartedActivity()).setup().get());
		row(list, 0).performClick();
		LogMapView log = Robolectric.buildActivity(LogMapView.class, shadowOf(list).getNextStartedActivity()).setup().get();
		GoogleMap logMap = map(log);
		waitUntil(() -> !logMap.getPolylines().isEmpty());
		List<LatLng> track = logMap.getPolylines().get(0).getPoints();
		assertEquals(5, track.size());
		assertEquals(35.0, track.get(0).latitude, 1e-9);
		assertEquals("距離：4.4km", text(log, R.id.logmap_activity_distanceText));
	}

	// No fix within the timeout: the user is told, the start button comes back, the service ends, no trip is made.
	@Test
	public void startWithoutFixTimesOut() {
		gpsOn();
		int trips = new Dao(app()).getTitleDBList().size();
		MyMapView mapView = Robolectric.buildActivity(MyMapView.class).setup().get();
		startRecording(mapView);
		assertFalse(mapView.findViewById(R.id.button1).isEnabled());
		idleFor(20000);
		assertEquals("現在地を取得できませんでした。", ShadowToast.getTextOfLatestToast());
		assertTrue(mapView.findViewById(R.id.button1).isEnabled());
		assertTrue(shadowOf(gps.get()).isStoppedBySelf());
		feed(35.0, 135.0, 1000); // too late: no longer listened for
		assertEquals(trips, new Dao(app()).getTitleDBList().size());
	}

	// The current-location button: refused without location permission, else the camera goes to the fix.
	@Test
	public void currentButtonMovesCameraToFix() {
		MyMapView mapView = Robolectric.buildActivity(MyMapView.class).setup().get();
		mapView.onClickCurrent(null);
		assertEquals("位置情報が利用できません。位置情報の許可とGPSの設定を確認してください。",
				message(dialog()));
		gpsOn();
		mapView.onClickCurrent(null);
		feed(34.70, 135.50, 1000);
		LatLng target = map(mapView).getCameraPosition().target;
		assertEquals(34.70, target.latitude, 1e-9);
		assertEquals(135.50, target.longitude, 1e-9);
	}

	// A photo taken while recording: copied into the trip's folder, stored with its title, comment and fix.
	@Test
	public void photoDuringRecordingIsStoredWithComment() throws Exception {
		gpsOn();
		home(); // makes the app's folder
		MyMapView mapView = Robolectric.buildActivity(MyMapView.class).setup().get();
		startRecording(mapView);
		feed(35.00, 135.0, 1000);
		int tripId = new Dao(app()).getTitleDBList().get(0).getId();

		mapView.findViewById(R.id.button5).performClick();
		feed(35.01, 135.1, 2000);
		Intent toComment = answerCamera(mapView);
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, toComment).setup().get();
		((EditText) comment.findViewById(R.id.editText1)).setText("竹生島");
		((EditText) comment.findViewById(R.id.editText2)).setText("船から見た島");
		comment.onClickSave(null);
		shadowOf(mapView).receiveResult(toComment, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
		assertEquals("保存しました。", ShadowToast.getTextOfLatestToast());

		List<CommentInfo> photos = new Dao(app()).getPictureData(tripId);
		assertEquals(1, photos.size());
		CommentInfo photo = photos.get(0);
		assertEquals("2000.jpg", photo.getPic_name());
		assertEquals("竹生島", photo.getComment_title());
		assertEquals("船から見た島", photo.getComment());
		assertEquals(35.01, photo.getLat(), 1e-9);
		String folder = StorageCheck.getStoragePaths(app()).get(0) + "/tabilog/" + tripId + "/";
		assertEquals(6, BitmapFactory.decodeFile(folder + "2000.jpg").getHeight());

		// While paused, the photo is placed at the last recorded point.
		mapView.findViewById(R.id.button1).performClick();
		idle();
		mapView.findViewById(R.id.button5).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		toComment = answerCamera(mapView);
		assertEquals(CommentActivity.class.getName(), toComment.getComponent().getClassName());
		assertEquals(35.01, toComment.getDoubleExtra("lat", 0), 1e-9);
		assertTrue(new File(folder + toComment.getStringExtra("pic_name")).exists());
	}

	// The camera app's part: a small JPEG where the intent says, then RESULT_OK; returns what the map view starts next.
	private Intent answerCamera(MyMapView mapView) throws Exception {
		Intent camera = shadowOf(mapView).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (OutputStream out = app().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(mapView).receiveResult(camera, Activity.RESULT_OK, null);
		Intent next = shadowOf(mapView).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	// Continuing a listed trip from its menu: the old track is shown and new fixes join the same trip.
	@Test
	public void continuesTripFromList() throws Exception {
		gpsOn();
		int tripId = trip("熊野古道", T0);
		Dao dao = new Dao(app());
		dao.setLocationData(tripId, 1000, 33.80, 135.70);
		dao.setLocationData(tripId, 2000, 33.81, 135.71);
		int trips = dao.getTitleDBList().size();

		MyTravelRecord home = home();
		home.onClickToList(null);
		TabiList list = rowsShown(Robolectric.buildActivity(TabiList.class, shadowOf(home).getNextStartedActivity()).setup().get());
		row(list, 0).performLongClick(); // the newest trip
		idle();
		shadowOf(dialog()).clickOnItem(2); // continue recording
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent toMap = shadowOf(list).getNextStartedActivity();
		MyMapView mapView = Robolectric.buildActivity(MyMapView.class, toMap).setup().get();
		GoogleMap map = map(mapView);
		assertEquals(2, map.getPolylines().get(0).getPoints().size());

		startRecording(mapView);
		feed(33.82, 135.72, 3000);
		assertEquals("記録を続けます。", ShadowToast.getTextOfLatestToast());
		feed(33.83, 135.73, 4000);
		List<LatLng> track = new Dao(app()).getGeoList(tripId);
		assertEquals(4, track.size());
		assertEquals(33.83, track.get(3).latitude, 1e-9);
		assertEquals(trips, new Dao(app()).getTitleDBList().size());
		List<LatLng> drawn = map.getPolylines().get(0).getPoints();
		assertEquals(33.83, drawn.get(drawn.size() - 1).latitude, 1e-9);
	}

	// Start button, the start dialog's OK, the service the map view started and bound.
	private void startRecording(MyMapView mapView) {
		gps = Robolectric.buildService(MyGpsServise.class).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MyGpsServise.class), gps.get().onBind(null));
		mapView.findViewById(R.id.button1).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent started = shadowOf(mapView).getNextStartedService();
		assertNotNull(started);
		gps.withIntent(started).startCommand(0, 1);
		idle();
	}

	private void feed(double lat, double lng, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		shadowOf(gpsOn()).simulateLocation(location);
		idle();
	}

	// Location allowed and GPS on.
	private LocationManager gpsOn() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return lm;
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
