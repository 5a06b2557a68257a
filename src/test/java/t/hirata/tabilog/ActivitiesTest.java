package t.hirata.tabilog;

import static org.junit.Assert.assertNotNull;
import static t.hirata.tabilog.Fixtures.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesTest {

	/** Each activity's own view look-ups: findViewById on itself, not on an inflated row or dialog. */
	private static final Pattern LOOKUP = Pattern.compile("(\\w+\\.)?findViewById\\(R\\.id\\.(\\w+)\\)");

	// Resources: these activities start with every view they look up found and show their texts.
	@Test
	public void activitiesOpenWithTheirViews() throws Exception {
		home();
		Dao dao = new Dao(app());
		trip("京都の旅", T0, 0, 35.0, 135.7);
		dao.setCommentData(1, 1700000100000L, 35.0, 135.7, "金閣寺", "金色", "a.jpg");
		jpeg(new File(folder(1), "a.jpg"), 40, 30, Color.BLUE);
		Bundle comment = new Bundle();
		comment.putInt("title_id", 1);
		comment.putString("pic_name", "a.jpg");
		Bundle select = new Bundle();
		select.putInt("Title_id", 1);
		select.putSerializable("CommentList", dao.getPictureData(1));
		select.putString("Thumbnail", "a.jpg");
		Bundle contributed = new Bundle();
		contributed.putString("Title", "京都の旅");
		contributed.putString("Author", "taro");
		Object[][] activities = {
				{MyMapView.class, new Bundle(), "Button: 開始"},
				{LogMapView.class, select, "TextView: 金閣寺"},
				{CommentList.class, select, "TextView: 金色"},
				{CommentActivity.class, comment, "TextView: コメント"},
				{AddPictureActivity.class, select, "Button: 写真を選ぶ"},
				{SelectPictureActivity.class, select, "TextView: 1枚／30枚"},
				{ContributedCommentActivity.class, contributed, "TextView: 作成者：taro"},
				{NewAccountActivity.class, new Bundle(), "TextView: アカウント作成"},
				{EditAccountActivity.class, new Bundle(), "TextView: アカウント設定"}};
		for (Object[] each : activities) {
			Class<? extends Activity> type = (Class<? extends Activity>) each[0];
			Intent intent = new Intent(app(), type).putExtras((Bundle) each[1]);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			waitUntil(() -> visibleTexts(activity).contains(each[2] + "\n"));
			String source = new String(Files.readAllBytes(Paths.get("src/main/java/t/hirata/tabilog", type.getSimpleName() + ".java")), "UTF-8");
			Matcher lookup = LOOKUP.matcher(source);
			while (lookup.find()) {
				if (lookup.group(1) == null || lookup.group(1).equals("activity.")) {
					int id = activity.getResources().getIdentifier(lookup.group(2), "id", activity.getPackageName());
					assertNotNull(type.getSimpleName() + " " + lookup.group(2), activity.findViewById(id));
				}
			}
		}
	}
}
