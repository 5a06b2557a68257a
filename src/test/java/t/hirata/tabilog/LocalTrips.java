package t.hirata.tabilog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

// Trips kept on the phone, made as recording leaves them, and the way to them through the trip list.
final class LocalTrips {
	static final long T0 = 1700000000000L;
	static final long MINUTE = 60000L;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// A trip started at T0 with its track: minute, lat, lng, minute, lat, lng, ...; returns its id.
	// The database helper a former test method opened (with that test's files) is forgotten first.
	static int trip(String title, double... track) throws Exception {
		Field helper = DatabaseHelper.class.getDeclaredField("mDatabaseHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		Dao dao = new Dao(app());
		dao.GpsStartTitleInsert(title, T0);
		int id = dao.getTitletbIdByDate(T0);
		for (int i = 0; i < track.length; i += 3) {
			dao.setLocationData(id, T0 + (long) track[i] * MINUTE, track[i + 1], track[i + 2]);
		}
		folder(id).mkdirs();
		return id;
	}

	// The trip's folder: <storage>/<folder_name>/<id>.
	static File folder(int id) {
		return new File(StorageCheck.getStoragePaths(app()).get(0) + "/" + app().getString(R.string.folder_name) + "/" + id);
	}

	// A photo taken at T0 + minute, its file in the trip's folder and its row in comment_tb.
	static void photo(int id, int minute, double lat, double lng, String title, String comment) throws Exception {
		long date = T0 + minute * MINUTE;
		jpeg(new File(folder(id), date + ".jpg"));
		new Dao(app()).setCommentData(id, date, lat, lng, title, comment, date + ".jpg");
	}

	static File jpeg(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	// Runs the main looper until the condition holds (background tasks run on real threads).
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// "My trips" as the home screen opens it, its rows shown.
	static TabiList myTrips() throws InterruptedException {
		Intent intent = new Intent(app(), TabiList.class).putExtra("DATA_SOURCE", 0);
		TabiList list = Robolectric.buildActivity(TabiList.class, intent).setup().get();
		waitFor(() -> list.findViewById(R.id.tabilistlistitem_linearLayout) != null);
		return list;
	}

	// Taps the (only) trip in the list and starts the trip map it opens, drawn.
	static LogMapView openMap() throws InterruptedException {
		TabiList list = myTrips();
		list.findViewById(R.id.tabilistlistitem_linearLayout).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertNotNull(intent);
		LogMapView map = Robolectric.buildActivity(LogMapView.class, intent).setup().get();
		waitFor(() -> map.findViewById(R.id.logmapview_progressbar).getVisibility() == View.GONE);
		return map;
	}

	// The map the activity's "mapview" fragment shows.
	static GoogleMap map(Activity activity) {
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) activity.getFragmentManager().findFragmentByTag("mapview")).getMapAsync(m -> map[0] = m);
		return map[0];
	}
}
