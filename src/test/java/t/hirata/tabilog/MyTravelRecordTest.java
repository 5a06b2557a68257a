package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyTravelRecordTest {

	// The start: the home screen with a past trip's card and the buttons to every part.
	@Test
	public void showsHomeScreen() throws Exception {
		StubServer.start();
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		dao.GpsStartTitleInsert("京都の旅", 1700000000000L);
		MyTravelRecord home = Robolectric.buildActivity(MyTravelRecord.class).setup().get();
		StringBuilder screen = new StringBuilder();
		print(home.getWindow().getDecorView(), screen);
		System.out.print(screen);
		assertEquals("京都の旅", ((TextView) home.findViewById(R.id.activitytabilog_title)).getText().toString());
		assertTrue(screen.toString().contains("2023/11/14"));
	}

	static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
