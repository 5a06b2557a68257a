package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// A trip published from the app (an hour's track, two photos), seen by others.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishedTripTest {

	private static int seed() throws Exception {
		freshDatabase();
		StubServer.start();
		return publishedTrip("taro", "京都の旅");
	}

	// From everyone's trips: the map with the published track, photo markers and gallery, then a photo at full size.
	@Test
	public void showsTrackPhotosAndPhoto() throws Exception {
		int sid = seed();
		TabiList list = tabiList(1);
		row(list, 0).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		LogMapView view = Robolectric.buildActivity(LogMapView.class, open).setup().get();
		GoogleMap map = map(view);
		waitUntil(() -> map.getMarkers().size() == 2);
		List<Polyline> track = map.getPolylines();
		assertEquals(1, track.size());
		assertEquals(61, track.get(0).getPoints().size());
		assertNear(new LatLng(35.06, 135.06), track.get(0).getPoints().get(60));
		Marker second = map.getMarkers().get(1);
		assertEquals("photo2", second.getTitle());
		assertNear(new LatLng(35.001, 135.001), second.getPosition());
		assertFalse(text(view, R.id.logmap_activity_distanceText).endsWith(" 0.0km"));
		ImageView thumbnail = ((Gallery) view.findViewById(R.id.gallery1)).getChildAt(0).findViewById(R.id.gallery_imageview);
		waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 200);

		map.getOnInfoWindowClickListener().onInfoWindowClick(second);
		Intent detail = shadowOf(view).getNextStartedActivity();
		assertEquals(sid, detail.getIntExtra("Title_id", 0));
		CommentList photo = Robolectric.buildActivity(CommentList.class, detail).setup().get();
		ImageView picture = photo.findViewById(R.id.commentlist_picture);
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 700);
		assertEquals("photo2", text(photo, R.id.commentlist_title));
		assertEquals("comment 2", text(photo, R.id.commentlist_comment));
	}

	// A photo's page: "<" shows the earlier photo even when the later one's download ends last, and the route
	// dialog, opened again, leads to the photo now shown.
	@Test
	public void detailFollowsThePhotoShown() throws Exception {
		int sid = seed();
		TabiList.DATA_SOURCE = 1;
		List<Runnable> queued = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		CommentList detail = Robolectric.buildActivity(CommentList.class,
				new Intent(app(), CommentList.class).putExtra("Title_id", sid).putExtra("Index", 1)).setup().get();
		queued.remove(0).run(); // the photo list
		idle();
		detail.findViewById(R.id.commentlist_edit_btn).performClick();
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		detail.findViewById(R.id.commentlist_before_btn).performClick();
		queued.remove(1).run();
		idle();
		queued.remove(0).run();
		idle();
		int pixel = shown(detail.findViewById(R.id.commentlist_picture)).getPixel(10, 10);
		assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);
		assertEquals(View.GONE, detail.findViewById(R.id.Commentlist_imagebutton_progressbar).getVisibility());

		detail.findViewById(R.id.commentlist_edit_btn).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().endsWith("daddr=35.0,135.0(photo1)"));
	}

	// The link "share" sends opens LogMapView on that trip; a link to a trip the server no longer has says so and closes.
	@Test
	public void opensSharedMapLink() throws Exception {
		int sid = seed();
		new Dao(app()).setOpenFlagTrue(trip("京都の旅", T0), sid, "taro");
		TabiList mine = tabiList(0);
		row(mine, 0).findViewById(R.id.tabilistitem_textbtn3).performClick();
		String shared = shadowOf(mine).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		Uri link = Uri.parse(shared.substring(shared.indexOf("http")));
		assertEquals("/map.php", link.getPath());

		Intent view = new Intent(Intent.ACTION_VIEW, link);
		assertEquals(LogMapView.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		GoogleMap map = map(Robolectric.buildActivity(LogMapView.class, view).setup().get());
		waitUntil(() -> map.getMarkers().size() == 2);
		assertEquals(61, map.getPolylines().get(0).getPoints().size());

		Activity gone = Robolectric.buildActivity(LogMapView.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-server.example/map.php?id=999"))).setup().get();
		waitUntil(() -> dialog() != null && dialog().isShowing());
		assertEquals(app().getString(R.string.commentlist_filenotexisterror_message), message(dialog()));
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(gone.isFinishing());
	}

	// Visitor comments: the list, posting one (its text sent intact), deleting one's own; others' stay undeletable.
	@Test
	public void visitorComments() throws Exception {
		int sid = seed();
		post("insert_author", "name=hanako&pw=pw&date=1");
		post("insert_comment", "name=hanako&pw=pw&date=1700000000000&id=" + sid + "&comment=nice");
		TabiList list = tabiList(1);
		row(list, 0).findViewById(R.id.tabilistitem_textbtn4).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();

		account("jiro", "pw7");
		ContributedCommentActivity comments = Robolectric.buildActivity(ContributedCommentActivity.class, open).setup()
				.get();
		assertEquals("京都の旅", text(comments, R.id.contributedcommentactivity_title));
		ListView rows = comments.findViewById(R.id.contributedcommentactivity_listview);
		waitUntil(() -> rows.getChildCount() == 1);
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.contributedcommentactivity_listitem_deletetext)
				.getVisibility());

		EditText edit = comments.findViewById(R.id.contributedcommentactivity_edittext);
		comments.doAction(null);
		assertEquals(app().getString(R.string.commentcontributionactivity_errordialog_nocomment), message(dialog()));
		edit.setText("楽しそう & 100% 行きたい\n2行目");
		comments.doAction(null);
		waitUntil(() -> rows.getChildCount() == 2);
		View mine = rows.getChildAt(1);
		assertEquals("jiro", text(mine, R.id.contributedcommentactivity_listitem_author));
		assertEquals("楽しそう & 100% 行きたい\n2行目", text(mine, R.id.contributedcommentactivity_listitem_comment));
		assertEquals("", edit.getText().toString());
		assertEquals("2", get("get_comment_count.php?id=" + sid));

		mine.findViewById(R.id.contributedcommentactivity_listitem_deletetext).performClick();
		waitUntil(() -> rows.getChildCount() == 1);
		assertEquals("nice", text(rows.getChildAt(0), R.id.contributedcommentactivity_listitem_comment));
		assertEquals("1", get("get_comment_count.php?id=" + sid));
	}

	private static void assertNear(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}
}
