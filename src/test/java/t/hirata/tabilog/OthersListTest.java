package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Everyone's trips (TabiList with DATA_SOURCE 1): twelve published trips, the newest one published from the app
// with two photos and two visitor comments.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OthersListTest {

	private static int seed() throws Exception {
		freshDatabase();
		StubServer.start();
		if (get("get_titletbinfo.php?author=hanako&type=&area=&id=&offset=0").equals("0")) {
			for (int i = 1; i <= 11; i++) {
				serverTrip(i % 2 == 0 ? "hanako" : "ichiro", "trip" + i, i == 2 || i == 3 || i == 4 || i == 8 ? 5 : 1,
						i <= 6 ? "Nara" : "Tokyo");
			}
		}
		int sid = publishedTrip("taro", "京都の旅");
		if (get("get_comment_count.php?id=" + sid).equals("0")) {
			post("insert_comment", "name=hanako&pw=pw&date=1&id=" + sid + "&comment=nice");
			post("insert_comment", "name=ichiro&pw=pw&date=2&id=" + sid + "&comment=great");
		}
		return sid;
	}

	// Pages of ten, newest first, the next page on scrolling to the end; each row's thumbnail and comment count.
	@Test
	public void browsesPagesOfTen() throws Exception {
		seed();
		TabiList activity = tabiList(1);
		ListView list = activity.findViewById(R.id.tabilist_listview);
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
		assertEquals("京都の旅", text(row(activity, 0), R.id.tabilist_title));
		assertEquals("作成者：taro", text(row(activity, 0), R.id.tabilist_openflag));
		assertEquals("trip11", text(row(activity, 1), R.id.tabilist_title));
		waitUntil(() -> text(row(activity, 0), R.id.tabilistitem_textbtn4).equals("コメント2"));
		waitUntil(() -> width(row(activity, 0)) == 200); // the server's thumbnail of the 700 px photo
		assertEquals("コメント", text(row(activity, 1), R.id.tabilistitem_textbtn4));

		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getCount() - list.getFooterViewsCount() == 12);
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getCount());
		assertEquals("trip1", text(row(activity, 11), R.id.tabilist_title));
	}

	// Search by author, area and type together; bookmarks kept locally and listed by their ids.
	@Test
	public void searchesAndBookmarks() throws Exception {
		int sid = seed();
		TabiList activity = tabiList(1);
		ListView list = activity.findViewById(R.id.tabilist_listview);
		activity.doAction(null);
		shadowOf(dialog()).clickOnItem(1);
		idle();
		AlertDialog search = dialog();
		((EditText) search.findViewById(R.id.tabilist_serchdialog_view_author)).setText(" hanako ");
		((EditText) search.findViewById(R.id.tabilist_serchdialog_view_area)).setText("Nara");
		((Spinner) search.findViewById(R.id.tabilist_serchdialog_view_type)).setSelection(5);
		press(search, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> titles(list).equals(Arrays.asList("trip4", "trip2")));

		activity.doAction(null);
		shadowOf(dialog()).clickOnItem(2); // everything again
		waitUntil(() -> list.getCount() - list.getFooterViewsCount() == 10);
		row(activity, 0).findViewById(R.id.tabilistitem_textbtn1).performClick();
		row(activity, 2).findViewById(R.id.tabilistitem_textbtn1).performClick();
		row(activity, 0).findViewById(R.id.tabilistitem_textbtn1).performClick(); // once is enough
		assertEquals(app().getString(R.string.tabilist_setbookmark_sumi), message(dialog()));

		activity.doAction(null);
		shadowOf(dialog()).clickOnItem(0);
		waitUntil(() -> titles(list).equals(Arrays.asList("京都の旅", "trip10")));
		assertEquals("ブックマーク解除", text(row(activity, 1), R.id.tabilistitem_textbtn1));
		row(activity, 1).findViewById(R.id.tabilistitem_textbtn1).performClick();
		waitUntil(() -> titles(list).equals(Arrays.asList("京都の旅")));
		assertEquals(Integer.toString(sid), new Dao(app()).getBookMark());
	}

	private static int width(View row) {
		ImageView image = row.findViewById(R.id.tabilist_imageView);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	private static List<String> titles(ListView list) {
		idle();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.tabilist_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}
