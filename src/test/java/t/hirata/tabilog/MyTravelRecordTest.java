package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyTravelRecordTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	// The start: the home screen with a past trip's card and the buttons to every part.
	@Test
	public void showsHomeScreen() throws Exception {
		StubServer.start();
		Dao dao = new Dao(app());
		dao.GpsStartTitleInsert("京都の旅", 1700000000000L);
		MyTravelRecord home = Robolectric.buildActivity(MyTravelRecord.class).setup().get();
		String screen = visibleTexts(home);
		System.out.print(screen);
		assertEquals("京都の旅", text(home, R.id.activitytabilog_title));
		assertTrue(screen.contains("2023/11/14"));
	}

	// A past trip whose thumbnail can't be decoded shows the "no image" card.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsNoImageForUndecodableThumbnail() throws Exception {
		spoil(new File(folder(recordedTrip("京都の旅", 1)), "1700000060000.jpg"));
		MyTravelRecord home = home();
		assertTrue(((BitmapDrawable) home.findViewById(R.id.activitytabilog_imagebutton).getBackground()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(home.getResources(), R.drawable.no_image)));
	}

	// The usage dialog's four items: the terms, the manual, backup and restore, the privacy policy.
	@Test
	public void usageDialogOpensEachItem() throws Exception {
		MyTravelRecord home = Robolectric.buildActivity(MyTravelRecord.class).setup().get();
		Intent[] started = new Intent[4];
		for (int item = 0; item < 4; item++) {
			click(home, "使い方・その他");
			AlertDialog dialog = dialog();
			assertEquals("[利用規約, 使い方, バックアップ・復元, プライバシーポリシー]", Arrays.toString(shadowOf(dialog).getItems()));
			shadowOf(dialog).clickOnItem(item);
			started[item] = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(Agreement.class.getName(), started[0].getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW + " https://app-server.example/manual.html", started[1].getAction() + " " + started[1].getData());
		assertEquals(BackUpActivity.class.getName(), started[2].getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW + " https://app-server.example/privacy.html", started[3].getAction() + " " + started[3].getData());
		Agreement terms = Robolectric.buildActivity(Agreement.class, started[0]).setup().get();
		assertTrue(visibleTexts(terms).startsWith("TextView: 利用規約\nTextView: 第1条（本サービス）\n"));
	}
}
