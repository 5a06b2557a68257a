package t.hirata.tabilog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the local-job tests: a fresh database, the home screen, the app's folder, tiny photos. */
final class LocalScreens {

	/** Forgets the database helper a former test method opened (it keeps that test's context). */
	static void freshDatabase() throws Exception {
		Field helper = DatabaseHelper.class.getDeclaredField("mDatabaseHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/** The home screen as the launcher starts it, with storage granted (it makes the app's folder). */
	static MyTravelRecord home() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MyTravelRecord.class).setup().get();
	}

	/** The app's folder on storage. */
	static File folder() {
		Application app = RuntimeEnvironment.getApplication();
		return new File(StorageCheck.getStoragePaths(app).get(0), app.getString(R.string.folder_name));
	}

	/** Writes a one-colour JPEG of w x h into the trip's folder. */
	static File jpeg(int tripId, String name, int w, int h, int color) throws Exception {
		File file = new File(folder(), tripId + "/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Runs the main looper until the condition holds (background AsyncTasks run on real threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The visible texts under the view, one a line. */
	static String text(View view) {
		StringBuilder out = new StringBuilder();
		MyTravelRecordTest.print(view, out);
		return out.toString();
	}

	static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** The first visible view under root whose text is exactly the given one. */
	static View find(View root, String text) {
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a dialog's button (its listener runs from the main looper). */
	static void press(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LocalScreens() {
	}
}
