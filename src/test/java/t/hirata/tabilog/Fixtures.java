package t.hirata.tabilog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: the app's screens and dialogs, waiting for its background work, trips and photos made as
 * recording leaves them, and the replacement web service.
 */
final class Fixtures {
	static final long T0 = 1700000000000L;
	static final long MINUTE = 60000L;
	private static final String APP = "https://app-server.example/sp_app/";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background AsyncTasks run on real threads). */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	// The screens.

	/** The home screen as the launcher starts it, with storage granted (it makes the app's folder). */
	static MyTravelRecord home() {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MyTravelRecord.class).setup().get();
	}

	/** TabiList as the home screen opens it (0: my trips, 1: everyone's trips), once its first rows are shown. */
	static TabiList tabiList(int dataSource) throws Exception {
		return rowsShown(Robolectric.buildActivity(TabiList.class,
				new Intent(app(), TabiList.class).putExtra("DATA_SOURCE", dataSource)).setup().get());
	}

	/** Waits until the trip list shows its first rows. */
	static TabiList rowsShown(TabiList activity) throws Exception {
		ListView list = activity.findViewById(R.id.tabilist_listview);
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() > list.getHeaderViewsCount());
		return activity;
	}

	/** Opens the row's menu (its first text button) and picks an item. */
	static void menu(TabiList list, int position, int item) {
		click(row(list, position), "メニュー");
		shadowOf(dialog()).clickOnItem(item);
	}

	/** The shown row of a TabiList item. */
	static View row(TabiList activity, int position) {
		ListView list = activity.findViewById(R.id.tabilist_listview);
		idle();
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** NewAccountActivity with the name and password typed in and its button pressed. */
	static NewAccountActivity signUp(String name, String pw) {
		NewAccountActivity activity = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.newaccountactivity_account_edittext)).setText(name);
		((EditText) activity.findViewById(R.id.newaccountactivity_password_edittext)).setText(pw);
		activity.doAction(null);
		return activity;
	}

	/** Taps the (only) trip in my trips and starts the trip map it opens, drawn. */
	static LogMapView openMap() throws Exception {
		TabiList list = tabiList(0);
		list.findViewById(R.id.tabilistlistitem_linearLayout).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertNotNull(intent);
		LogMapView map = Robolectric.buildActivity(LogMapView.class, intent).setup().get();
		waitUntil(() -> map.findViewById(R.id.logmapview_progressbar).getVisibility() == View.GONE);
		return map;
	}

	/** The map the activity's "mapview" fragment shows. */
	static GoogleMap map(Activity activity) {
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) activity.getFragmentManager().findFragmentByTag("mapview")).getMapAsync(m -> map[0] = m);
		return map[0];
	}

	/** The bitmap an ImageView shows. */
	static Bitmap shown(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The visible texts under the view, one a line. */
	static String visibleTexts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					out.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}

	static String visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** Clicks the visible view showing that text on the screen. */
	static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	/** Clicks the visible view under root showing that text. */
	static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			fail("no view shows " + text);
		}
		view.performClick();
		idle();
	}

	private static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Presses a dialog's button (its listener runs from the main looper). */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	// Trips kept on the phone.

	/** Forgets the database helper a former test method opened (it keeps that test's context). */
	static void freshDatabase() throws Exception {
		Field helper = DatabaseHelper.class.getDeclaredField("mDatabaseHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/** The app's folder on storage. */
	static File folder() {
		return new File(StorageCheck.getStoragePaths(app()).get(0), app().getString(R.string.folder_name));
	}

	/** The trip's folder in it. */
	static File folder(int id) {
		return new File(folder(), Integer.toString(id));
	}

	/** Writes a one-colour JPEG of w x h. */
	static File jpeg(File file, int w, int h, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Overwrites a photo with bytes that no image decoder reads. */
	static void spoil(File photo) throws Exception {
		java.nio.file.Files.write(photo.toPath(), "not a photo".getBytes());
	}

	/** A trip as recording starts it (its title row and folder) with its track: minute, lat, lng, ...; returns its id. */
	static int trip(String title, long start, double... track) {
		Dao dao = new Dao(app());
		dao.GpsStartTitleInsert(title, start);
		int id = dao.getTitletbIdByDate(start);
		for (int i = 0; i < track.length; i += 3) {
			dao.setLocationData(id, start + (long) track[i] * MINUTE, track[i + 1], track[i + 2]);
		}
		folder(id).mkdirs();
		return id;
	}

	/** A photo taken at T0 + minute, a small JPEG in the trip's folder and its row in comment_tb. */
	static void photo(int id, int minute, double lat, double lng, String title, String comment) throws Exception {
		long date = T0 + minute * MINUTE;
		jpeg(new File(folder(id), date + ".jpg"), 8, 6, Color.BLACK);
		new Dao(app()).setCommentData(id, date, lat, lng, title, comment, date + ".jpg");
	}

	/**
	 * A recorded trip: one fix a minute for {@code minutes} minutes from T0 and two photos of 1400 x 1050 taken at
	 * minutes 1 and 2; the first photo is the trip's thumbnail. Returns the trip's local id.
	 */
	static int recordedTrip(String title, int minutes) throws Exception {
		Dao dao = new Dao(app());
		int id = trip(title, T0);
		for (int i = 0; i <= minutes; i++) {
			dao.setLocationData(id, T0 + i * MINUTE, 35.0 + i * 0.001, 135.0 + i * 0.001);
		}
		String[] pics = { "1700000060000.jpg", "1700000120000.jpg" };
		for (int i = 0; i < 2; i++) {
			jpeg(new File(folder(id), pics[i]), 1400, 1050, i == 0 ? Color.RED : Color.BLUE);
			dao.setCommentData(id, T0 + (i + 1) * MINUTE, 35.0 + i * 0.001, 135.0 + i * 0.001,
					"photo" + (i + 1), "comment " + (i + 1), pics[i]);
		}
		dao.setTitle(id, title, 2, "Kyoto", pics[0]);
		return id;
	}

	// The web service.

	static String post(String php, String body) {
		return HttpClient.getStringFromNetWorkPost(APP + php + ".php", body);
	}

	static String get(String phpAndQuery) {
		return HttpClient.getStringFromNetWork(APP + phpAndQuery);
	}

	static Bitmap image(String phpAndQuery) throws Exception {
		try (java.io.InputStream in = new java.net.URL(APP + phpAndQuery).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** An account on the server, logged in on the phone. */
	static void account(String name, String pw) {
		post("insert_author", "name=" + name + "&pw=" + pw + "&date=1");
		app().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
				.putString("account", name).putString("password", pw).commit();
	}

	/** A trip published straight to the server, without files. */
	static void serverTrip(String author, String title, int type, String area) {
		post("insert_author", "name=" + author + "&pw=pw&date=1");
		String id = post("insert_title", "name=" + author + "&pw=pw&title=" + title + "&date=1700000000000&type=" + type
				+ "&area=" + area + "&thumbnail=&local_id=1");
		post("setflag_title", "name=" + author + "&pw=pw&id=" + id);
	}

	/** Runs UploadService as started by SelectPictureActivity until it stops itself, then ends it. */
	static void runUpload(Intent upload) throws Exception {
		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, upload).create()
				.startCommand(0, 1);
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		idle();
	}

	/** Publishes a local trip with all its photos, untrimmed, as SelectPictureActivity asks UploadService to; returns its server id. */
	static int publish(int id) throws Exception {
		runUpload(new Intent(app(), UploadService.class).putExtra("Title_id", id).putExtra("Index", 0)
				.putExtra("CommentList", new Dao(app()).getPictureData(id)).putExtra("trimFlag", false));
		return new Dao(app()).getTitleTbInfo(id).getServer_id();
	}

	/**
	 * The server id of the trip {@code author} published from the app (a recorded hour with two photos, logged in
	 * as author/pw); it is published on the first call in this test JVM, which keeps the replacement server.
	 */
	static int publishedTrip(String author, String title) throws Exception {
		String list = get("get_titletbinfo.php?author=" + author + "&type=&area=&id=&offset=0");
		if (list.equals("0")) {
			account(author, "pw");
			return publish(recordedTrip(title, 60));
		}
		return Integer.parseInt(list.substring(list.indexOf("<id>") + 4, list.indexOf("</id>")));
	}

	private Fixtures() {
	}
}
