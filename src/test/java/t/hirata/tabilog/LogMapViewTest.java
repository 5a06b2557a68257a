package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogMapViewTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	// A trip's map from the trip list: its track, the distance along it, a marker and a gallery item
	// per photo; a gallery tap centres that photo's marker, a long tap or a marker's info window
	// opens the photo's detail.
	@Test
	public void showsTripAndOpensItsPhotos() throws Exception {
		int id = trip("奈良", T0, 0, 35.00, 135.00, 10, 35.03, 135.00, 20, 35.03, 135.03);
		photo(id, 5, 35.01, 135.00, "橋", "");
		photo(id, 15, 35.03, 135.01, "寺", "");
		LogMapView logMap = openMap();
		GoogleMap map = map(logMap);

		// 3.33 km north, then 2.74 km east.
		assertEquals("距離：6.1km", text(logMap, R.id.logmap_activity_distanceText));
		List<LatLng> track = map.getPolylines().get(0).getPoints();
		assertEquals(3, track.size());
		assertEquals(135.03, track.get(2).longitude, 1e-9);
		List<Marker> markers = map.getMarkers();
		assertEquals(2, markers.size());
		assertEquals("寺", markers.get(1).getTitle());
		assertEquals(135.01, markers.get(1).getPosition().longitude, 1e-9);
		Gallery gallery = logMap.findViewById(R.id.gallery1);
		assertEquals(2, gallery.getAdapter().getCount());
		View item = gallery.getChildAt(0);
		assertEquals("橋", text(item, R.id.gallery_textview));
		waitUntil(() -> item.findViewById(R.id.gallery_bitmap_progressbar).getVisibility() == View.GONE);
		assertEquals(8, ((BitmapDrawable) ((ImageView) item.findViewById(R.id.gallery_imageview)).getDrawable()).getBitmap().getWidth());

		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		assertEquals(135.01, map.getCameraPosition().target.longitude, 1e-9);
		assertTrue(markers.get(1).isInfoWindowShown());

		gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getChildAt(0), 0, 0);
		assertOpens(logMap, id, 0);
		map.getOnInfoWindowClickListener().onInfoWindowClick(markers.get(1));
		assertOpens(logMap, id, 1);
	}

	// A trip with photos but no track still shows them; a photo file that can't be decoded shows as
	// "no picture" in the gallery, in its marker's info window and on its own page.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsPhotosWithoutTrackAndUndecodablePhoto() throws Exception {
		int id = trip("雨の日", T0);
		photo(id, 5, 35.01, 135.00, "傘", "");
		spoil(new File(folder(id), (T0 + 5 * MINUTE) + ".jpg"));
		LogMapView logMap = openMap();
		GoogleMap map = map(logMap);
		Marker marker = map.getMarkers().get(0);
		Bitmap noPicture = BitmapFactory.decodeResource(logMap.getResources(), R.drawable.no_picture);
		View item = ((Gallery) logMap.findViewById(R.id.gallery1)).getChildAt(0);
		waitUntil(() -> item.findViewById(R.id.gallery_bitmap_progressbar).getVisibility() == View.GONE);
		assertTrue(shown(item.findViewById(R.id.gallery_imageview)).sameAs(noPicture));
		View info = map.getInfoWindowAdapter().getInfoContents(marker);
		assertTrue(shown(info.findViewById(R.id.window_image)).sameAs(noPicture));

		map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
		CommentList detail = Robolectric.buildActivity(CommentList.class,
				shadowOf(logMap).getNextStartedActivityForResult().intent).setup().get();
		waitUntil(() -> text(detail, R.id.commentlist_title).equals("傘"));
		assertTrue(shown(detail.findViewById(R.id.commentlist_picture)).sameAs(noPicture));
	}

	private static void assertOpens(LogMapView logMap, int id, int index) {
		Intent intent = shadowOf(logMap).getNextStartedActivityForResult().intent;
		assertEquals(CommentList.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getIntExtra("Title_id", -1));
		assertEquals(index, intent.getIntExtra("Index", -1));
	}
}
