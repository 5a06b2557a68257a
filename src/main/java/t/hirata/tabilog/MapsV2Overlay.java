/*
 * Draws data on a Google Map: one red polyline through a list of points and one orange default
 * marker for each comment, returning the map objects it creates.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapsV2Overlay {
    protected static Polyline makePolyline(final GoogleMap mMap, final ArrayList<LatLng> data_list) {
        final PolylineOptions polyline_opts = new PolylineOptions();
        // Width is in screen pixels; points are joined in list order, so an empty list adds a
        // polyline with no points.
        polyline_opts.width(5);
        polyline_opts.color(Color.RED);
        for (int i = 0; data_list.size() > i; i++) {
            polyline_opts.add(data_list.get(i));
        }
        return mMap.addPolyline(polyline_opts);
    }

    protected static ArrayList<Marker> makeMarkerList(final Activity activity, final GoogleMap mMap, final ArrayList<CommentInfo> comment_list) {
        final ArrayList<Marker> marker_list = new ArrayList<>();
        for (int i = 0; comment_list.size() > i; i++) {
            final CommentInfo cinfo = comment_list.get(i);
            final LatLng position = new LatLng(cinfo.getLat(), cinfo.getLng());
            // Each snippet is the comment's index as text, such as "0" for the first, and markers
            // are added in the same order, so marker_list.get(i) belongs to comment_list.get(i).
            marker_list.add(mMap.addMarker(new MarkerOptions()
                    .position(position)
                    .snippet(Integer.toString(i))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))));
        }
        return marker_list;
    }
}
