package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackUpActivityTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	/** Backup and restore, opened from the home screen's usage dialog. */
	private static BackUpActivity backUp() {
		MyTravelRecord home = home();
		click(home, "使い方・その他");
		shadowOf(dialog()).clickOnItem(2);
		return Robolectric.buildActivity(BackUpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static Dao dao() {
		return new Dao(app());
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (TitleTbInfo trip : dao().getTitleDBList()) {
			titles.add(trip.getTitle());
		}
		return titles;
	}

	private static String latestDialog() {
		AlertDialog dialog = dialog();
		return dialog.isShowing() ? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : "";
	}

	// Back up the database to the app's folder, then restore it over later changes.
	@Test
	public void backsUpAndRestores() throws Exception {
		dao().GpsStartTitleInsert("京都の旅", 1700000000000L);
		BackUpActivity backUp = backUp();
		click(backUp, "バックアップ");
		assertEquals("完了: バックアップが完了しました。", latestDialog());
		dao().GpsStartTitleInsert("散歩", 1710000000000L);
		click(backUp, "復元");
		AlertDialog confirm = dialog();
		assertEquals("復元の確認", shadowOf(confirm).getTitle());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> latestDialog().equals("完了: 復元が完了しました。"));
		assertEquals(List.of("京都の旅"), titles());
	}

	// No folder: storage error. No backup yet: file not found. A backup there: asked before it is overwritten.
	@Test
	public void backupRules() throws Exception {
		BackUpActivity noFolder = Robolectric.buildActivity(BackUpActivity.class).setup().get();
		click(noFolder, "バックアップ");
		assertEquals("ストレージを利用できません。", ShadowToast.getTextOfLatestToast());
		BackUpActivity backUp = backUp();
		click(backUp, "復元");
		waitUntil(() -> latestDialog().equals("ファイルが見つかりません: バックアップファイルが見つかりません。"));
		dao().GpsStartTitleInsert("京都の旅", 1700000000000L);
		click(backUp, "バックアップ");
		dao().GpsStartTitleInsert("散歩", 1710000000000L);
		click(backUp, "バックアップ");
		AlertDialog overwrite = dialog();
		assertEquals("バックアップの上書き", shadowOf(overwrite).getTitle());
		press(overwrite, DialogInterface.BUTTON_POSITIVE);
		try (SQLiteDatabase saved = SQLiteDatabase.openDatabase(new File(folder(), "tabilog_back.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(2, android.database.DatabaseUtils.queryNumEntries(saved, "title_tb"));
		}
	}
}
