package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackUpActivityTest {

	@Before
	public void setUp() throws Exception {
		LocalScreens.freshDatabase();
	}

	/** Backup and restore, opened from the home screen's usage dialog. */
	private static BackUpActivity backUp() {
		MyTravelRecord home = LocalScreens.home();
		LocalScreens.click(home, "使い方・その他");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		return Robolectric.buildActivity(BackUpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static Dao dao() {
		return new Dao(RuntimeEnvironment.getApplication());
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (TitleTbInfo trip : dao().getTitleDBList()) {
			titles.add(trip.getTitle());
		}
		return titles;
	}

	private static String latestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.isShowing() ? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : "";
	}

	// Back up the database to the app's folder, then restore it over later changes.
	@Test
	public void backsUpAndRestores() throws Exception {
		dao().GpsStartTitleInsert("京都の旅", 1700000000000L);
		BackUpActivity backUp = backUp();
		LocalScreens.click(backUp, "バックアップ");
		assertEquals("完了: バックアップが完了しました。", latestDialog());
		dao().GpsStartTitleInsert("散歩", 1710000000000L);
		LocalScreens.click(backUp, "復元");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("復元の確認", shadowOf(confirm).getTitle());
		LocalScreens.press(confirm, DialogInterface.BUTTON_POSITIVE);
		LocalScreens.waitFor(() -> latestDialog().equals("完了: 復元が完了しました。"));
		assertEquals(List.of("京都の旅"), titles());
	}

	// No folder: storage error. No backup yet: file not found. A backup there: asked before it is overwritten.
	@Test
	public void backupRules() throws Exception {
		BackUpActivity noFolder = Robolectric.buildActivity(BackUpActivity.class).setup().get();
		LocalScreens.click(noFolder, "バックアップ");
		assertEquals("ストレージを利用できません。", ShadowToast.getTextOfLatestToast());
		BackUpActivity backUp = backUp();
		LocalScreens.click(backUp, "復元");
		LocalScreens.waitFor(() -> latestDialog().equals("ファイルが見つかりません: バックアップファイルが見つかりません。"));
		dao().GpsStartTitleInsert("京都の旅", 1700000000000L);
		LocalScreens.click(backUp, "バックアップ");
		dao().GpsStartTitleInsert("散歩", 1710000000000L);
		LocalScreens.click(backUp, "バックアップ");
		AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("バックアップの上書き", shadowOf(overwrite).getTitle());
		LocalScreens.press(overwrite, DialogInterface.BUTTON_POSITIVE);
		try (SQLiteDatabase saved = SQLiteDatabase.openDatabase(new File(LocalScreens.folder(), "tabilog_back.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(2, android.database.DatabaseUtils.queryNumEntries(saved, "title_tb"));
		}
	}
}
