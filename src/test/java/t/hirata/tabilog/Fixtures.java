package t.hirata.tabilog;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test data and waiting shared by the web service tests. */
final class Fixtures {
	static final String APP = "https://app-server.example/sp_app/";

	/** Idles the main looper until the condition holds (background AsyncTasks run on real threads). */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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

	/** A trip published straight to the server, without files. */
	static void serverTrip(String author, String title, int type, String area) {
		post("insert_author", "name=" + author + "&pw=pw&date=1");
		String id = post("insert_title", "name=" + author + "&pw=pw&title=" + title + "&date=1700000000000&type=" + type
				+ "&area=" + area + "&thumbnail=&local_id=1");
		post("setflag_title", "name=" + author + "&pw=pw&id=" + id);
	}

	/** TabiList as the home screen opens it (0: my trips, 1: everyone's trips), once its first rows are shown. */
	static TabiList tabiList(int dataSource) throws Exception {
		TabiList activity = Robolectric.buildActivity(TabiList.class,
				new Intent(app(), TabiList.class).putExtra("DATA_SOURCE", dataSource)).setup().get();
		ListView list = activity.findViewById(R.id.tabilist_listview);
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() > list.getHeaderViewsCount());
		return activity;
	}

	/** The shown row of a TabiList item. */
	static View row(TabiList activity, int position) {
		ListView list = activity.findViewById(R.id.tabilist_listview);
		idle();
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String post(String php, String body) {
		return HttpClient.getStringFromNetWorkPost(APP + php + ".php", body);
	}

	static String get(String phpAndQuery) {
		return HttpClient.getStringFromNetWork(APP + phpAndQuery);
	}

	static Bitmap image(String phpAndQuery) throws Exception {
		java.net.URL url = new java.net.URL(APP + phpAndQuery);
		try (java.io.InputStream in = url.openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	static void account(String name, String pw) {
		post("insert_author", "name=" + name + "&pw=" + pw + "&date=1");
		app().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
				.putString("account", name).putString("password", pw).commit();
	}

	/**
	 * A recorded trip as MyGpsServise and the camera leave it: a title row, one fix a minute for
	 * {@code minutes} minutes, and two photos (rows in comment_tb, JPEG files in the trip's folder);
	 * the first photo is the trip's thumbnail. Returns the trip's local id.
	 */
	static int recordedTrip(String title, int minutes) throws Exception {
		Dao dao = new Dao(app());
		long start = 1700000000000L;
		dao.GpsStartTitleInsert(title, start);
		int id = dao.getTitletbIdByDate(start);
		for (int i = 0; i <= minutes; i++) {
			dao.setLocationData(id, start + i * 60000L, 35.0 + i * 0.001, 135.0 + i * 0.001);
		}
		String[] pics = { "1700000060000.jpg", "1700000120000.jpg" };
		for (int i = 0; i < 2; i++) {
			LocalScreens.jpeg(id, pics[i], 1400, 1050, i == 0 ? Color.RED : Color.BLUE);
			dao.setCommentData(id, start + (i + 1) * 60000L, 35.0 + i * 0.001, 135.0 + i * 0.001,
					"photo" + (i + 1), "comment " + (i + 1), pics[i]);
		}
		dao.setTitle(id, title, 2, "Kyoto", pics[0]);
		return id;
	}

	private Fixtures() {
	}
}
