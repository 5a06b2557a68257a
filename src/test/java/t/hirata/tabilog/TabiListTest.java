package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabiListTest {

	private Dao dao;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		MyGpsServise.Title_id = -1;
		MyGpsServise.StartBtnFlag = 0;
		UploadService.Title_id = -1;
		dao = new Dao(app());
	}

	/** My trips, opened from the home screen's button, with every row drawn and its thumbnail loaded. */
	private TabiList myTrips(int rows) throws Exception {
		MyTravelRecord home = home();
		click(home, "自分の旅行記");
		Intent intent = shadowOf(home).getNextStartedActivity();
		TabiList list = Robolectric.buildActivity(TabiList.class, intent).setup().get();
		waitForRows(list, rows);
		return list;
	}

	/** The JPEG's colour, give or take its compression. */
	private static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
				+ Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
	}

	/** Waits until the list shows that many rows, each with its thumbnail loaded. */
	private static void waitForRows(TabiList list, int rows) throws Exception {
		ListView listView = list.findViewById(R.id.tabilist_listview);
		waitUntil(() -> listView.getCount() == rows + 1 && listView.getChildCount() == rows + 1
				&& (rows == 0 || listView.getChildAt(rows).findViewById(R.id.tabilist_bitmap_progressbar).getVisibility() == View.GONE));
	}

	private static Bitmap thumbnail(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.tabilist_imageView)).getDrawable()).getBitmap();
	}

	// My trips: each row's thumbnail, date, type, area and status.
	@Test
	public void listsMyTrips() throws Exception {
		int kyoto = trip("京都の旅", 1700000000000L);
		dao.setTitle(kyoto, "京都の旅", 1, "京都", "a.jpg", 42, 1, "taro");
		jpeg(new File(folder(kyoto), "a.jpg"), 40, 30, Color.BLUE);
		trip("散歩", 1710000000000L);
		TabiList list = myTrips(2);
		String newest = visibleTexts(row(list, 0));
		String older = visibleTexts(row(list, 1));
		assertTrue(older, older.contains("京都の旅\n") && older.contains("日付：2023/11/14\n") && older.contains("種類：観光\n")
				&& older.contains("地域：京都\n") && older.contains("状態：公開中(taro)\n"));
		assertTrue(newest, newest.contains("散歩\n") && newest.contains("日付：2024/03/09\n") && newest.contains("種類：未設定\n"));
		Bitmap photo = thumbnail(row(list, 1));
		assertEquals(40, photo.getWidth());
		assertTrue(near(photo.getPixel(20, 15), Color.BLUE));
	}

	// A thumbnail whose file can't be decoded shows as "no picture", in the list and on the trip's edit screen.
	@Test
	public void undecodableThumbnailShowsNoPicture() throws Exception {
		int spoilt = trip("壊れた写真の旅", 1700000000000L);
		dao.setTitle(spoilt, "壊れた写真の旅", 1, "", "bad.jpg");
		spoil(new File(folder(spoilt), "bad.jpg"));
		TabiList list = myTrips(1);
		Bitmap noPicture = BitmapFactory.decodeResource(list.getResources(), R.drawable.no_picture);
		assertTrue(thumbnail(row(list, 0)).sameAs(noPicture));
		menu(list, 0, 0);
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		assertTrue(shown(title.findViewById(R.id.titleactivity_picname_image)).sameAs(noPicture));
	}

	// Edit a trip's info: title, type, area and a thumbnail picked from its photos; the list shows the change.
	@Test
	public void editsTripInfo() throws Exception {
		int kyoto = trip("京都の旅", 1700000000000L);
		dao.setCommentData(kyoto, 1700000100000L, 35.0, 135.7, "金閣寺", "", "a.jpg");
		dao.setCommentData(kyoto, 1700000200000L, 35.0, 135.8, "伏見稲荷", "", "b.jpg");
		jpeg(new File(folder(kyoto), "a.jpg"), 40, 30, Color.BLUE);
		jpeg(new File(folder(kyoto), "b.jpg"), 30, 40, Color.RED);
		TabiList list = myTrips(1);
		menu(list, 0, 0);
		ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class, edit.intent).setup().get();
		EditText titleEdit = title.findViewById(R.id.titleactivity_title_edit);
		assertEquals("京都の旅", titleEdit.getText().toString());
		titleEdit.setText("Tom's 京都");
		((Spinner) title.findViewById(R.id.titleactivity_type_spinner)).setSelection(2);
		((EditText) title.findViewById(R.id.titleactivity_area_edit)).setText("伏見");
		Gallery gallery = title.findViewById(R.id.titleactivity_picname_gallery);
		assertTrue(visibleTexts(gallery).contains("伏見稲荷"));
		gallery.performItemClick(null, 1, 1);
		ImageView chosen = title.findViewById(R.id.titleactivity_picname_image);
		assertEquals(30, ((BitmapDrawable) chosen.getDrawable()).getBitmap().getWidth());
		click(title, "保存");
		assertTrue(title.isFinishing());
		shadowOf(list).receiveResult(edit.intent, shadowOf(title).getResultCode(), shadowOf(title).getResultIntent());
		waitForRows(list, 1);
		String row = visibleTexts(row(list, 0));
		assertTrue(row, row.contains("Tom's 京都\n") && row.contains("種類：出張\n") && row.contains("地域：伏見\n"));
		assertTrue(near(thumbnail(row(list, 0)).getPixel(15, 20), Color.RED));
		TitleTbInfo stored = dao.getTitleTbInfo(kyoto);
		assertEquals("Tom's 京都/2/伏見/b.jpg", stored.getTitle() + "/" + stored.getType() + "/" + stored.getArea() + "/" + stored.getThumbnail());
	}

	// Delete a trip: with its files, or from the database only.
	@Test
	public void deletesTrips() throws Exception {
		int kyoto = trip("京都の旅", 1700000000000L);
		int walk = trip("散歩", 1710000000000L);
		for (int id : new int[] {kyoto, walk}) {
			dao.setLocationData(id, 1700000000000L + id, 35.0, 135.7);
			dao.setCommentData(id, 1700000100000L + id, 35.0, 135.7, "写真", "", "a.jpg");
			jpeg(new File(folder(id), "a.jpg"), 40, 30, Color.BLUE);
		}
		TabiList list = myTrips(2);
		menu(list, 0, 1);
		AlertDialog dialog = dialog();
		assertTrue(message(dialog).startsWith("[散歩]"));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		waitForRows(list, 1);
		assertEquals("削除しました。", ShadowToast.getTextOfLatestToast());
		assertTrue(visibleTexts(row(list, 0)).startsWith("TextView: 京都の旅\n"));
		assertFalse(folder(walk).exists());
		menu(list, 0, 1);
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		waitForRows(list, 0);
		waitUntil(() -> "旅の記録がまだありません。".equals(ShadowToast.getTextOfLatestToast())); // the reload comes after the emptied list
		assertTrue(new File(folder(kyoto), "a.jpg").exists());
		for (int id : new int[] {kyoto, walk}) {
			assertNull(dao.getTitleTbInfo(id));
			assertTrue(dao.getPictureData(id).isEmpty() && dao.getGeoList(id).isEmpty());
		}
	}

	// Share and embed links of a published trip.
	@Test
	public void sharesPublishedTrip() throws Exception {
		int kyoto = trip("京都の旅", 1700000000000L);
		dao.setTitle(kyoto, "京都の旅", 1, "京都", "", 42, 1, "taro");
		TabiList list = myTrips(1);
		click(row(list, 0), "共有");
		Intent send = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
		String link = "http://app-server.example/map.php?id=42";
		assertEquals("旅ログ：京都の旅\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(LogMapView.class.getName(), list.getPackageManager()
				.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).activityInfo.name);
		menu(list, 0, 3);
		Intent embed = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://app-server.example/embed.php?id=42", embed.getAction() + " " + embed.getData());
	}

	// A row follows its trip's state: recording (it will not open, nor be edited), uploading, an unknown type,
	// a thumbnail whose file is gone, no thumbnail.
	@Test
	public void rowsFollowTripState() throws Exception {
		int recording = trip("記録中の旅", 1700000000000L);
		int uploading = trip("送信中の旅", 1710000000000L);
		dao.setTitle(uploading, "送信中の旅", 9, "", "gone.jpg");
		MyGpsServise.Title_id = recording;
		MyGpsServise.StartBtnFlag = 1;
		UploadService.Title_id = uploading;
		TabiList list = myTrips(2);
		String up = visibleTexts(row(list, 0));
		assertTrue(up, up.contains("日付：2024/03/09\n") && up.contains("種類：未設定\n") && up.contains("状態：アップロード中\n"));
		assertTrue(visibleTexts(row(list, 1)).contains("日付：記録中\n"));
		assertTrue(thumbnail(row(list, 0)).sameAs(BitmapFactory.decodeResource(list.getResources(), R.drawable.no_picture)));
		assertTrue(thumbnail(row(list, 1)).sameAs(BitmapFactory.decodeResource(list.getResources(), R.drawable.no_image)));
		row(list, 1).performClick();
		assertEquals("記録中", shadowOf(dialog()).getTitle().toString());
		menu(list, 0, 0);
		assertEquals("編集できません", shadowOf(dialog()).getTitle().toString());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
