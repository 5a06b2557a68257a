/*
 * Wraps a MapFragment that holds one map and its overlays: a red track polyline, one
 * current-position marker, one add-photo marker and a list of comment markers. loadMap must be
 * called first. It stores the callback and either waits for the map or, if a map is already held,
 * calls onMapReady at once. onMapReady forwards load, click, long-click, marker-click and
 * info-window-click events to that callback. Every drawing method does nothing while no map is
 * held, and clear removes all overlays and drops the map so the next loadMap fetches it again.
 */
package t.hirata.tabilog;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MyMapFragment extends MapFragment implements OnMapReadyCallback {
    // 初期のカメラ位置
    public static final float INIT_ZOOM = 16;
    /**
     * INIT_ZOOM, INIT_TILT and INIT_BEARING also form the fallback camera returned when no map is
     * held.
     */
    public static final float INIT_BEARING = 0;
    public static final float INIT_TILT = 0;

    /**
     * Replaced on each loadMap; every listener reads it when the event fires, so the latest
     * callback gets the events.
     */
    private MyMapFragmentCallback mCallback;

    private GoogleMap mMap = null;
    /**
     * Position in this list equals the marker's snippet, as set in createMakerArray.
     */
    private ArrayList<Marker> mMarkerArray = null;
    /**
     * Given snippet -1, which sets it apart from comment markers, whose snippets are 0 and up.
     */
    private Marker currentMarker = null;
    private Marker addPictmarker = null;
    /**
     * Stays set after clearPolyline removes the line, so only the newest line is ever removed.
     */
    private Polyline mPolyline = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Without a map, getMapAsync later calls onMapReady, which notifies the callback; with a map,
     * the callback is notified at once.
     */
    public void loadMap(final MyMapFragmentCallback callback) {

        if(mMap == null) {
            mCallback = callback;
            getMapAsync(this);
        }
        else {
            mCallback = callback;
            mCallback.onMapReady();
        }
    }
    public void clear() {

        if(mMap != null) {
            //PolyLine クリア
            clearPolyline();
            //現在地マーカークリア
            clearCurrentMarker();
            //写真を追加する箇所を示すマーカーをクリア
            clearAddPictMarker();
            //マーカークリア
            clearMarkers();

            // Removes anything left on the map; with mMap null, isMapReady turns false and the
            // next loadMap asks for the map again.
            mMap.clear();
            mMap = null;
        }
    }

    public boolean isMapReady() {
        return mMap != null;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // Listeners are registered before the callback is told, so events after onMapReady already
        // reach it.
        mMap = googleMap;
        // 地図を読み込んだ時に実行されるリスナを設定
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (mCallback != null) {
                    mCallback.onMapLoaded();
                }
            }
        });
        // マップをクリックした時に実行されるリスナ
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mCallback != null) {
                    mCallback.onMapClick(latLng);
                }
            }
        });
        // マップをロングクリックした時に実行されるリスナ
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (mCallback != null) {
                    mCallback.onMapLongClick(latLng);
                }
            }
        });
        // マーカーをクリックした時に実行されるリスナを設定
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (mCallback != null) {
                    return mCallback.onMarkerClick(marker);
                }
                // Returning false lets the map do its default marker click handling.
                return false;
            }
        });
        // マーカーのInfoWindowをクリックした時に実行されるリスナを設定
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (mCallback != null) {
                    mCallback.onInfoWindowClick(marker);
                }
            }
        });
        // If loadMap was never called, the map is kept but nobody is notified.
        if (mCallback != null) {
            mCallback.onMapReady();
        }
    }

    public void setMapType(final int mapType) {
        if(mMap != null) {
            // Expects one of the GoogleMap.MAP_TYPE_ constants.
            mMap.setMapType(mapType);
        }
    }

    public void moveMap(final boolean animate, final LatLng target, final float zoom) {

        if(mMap == null) {
            return;
        }
        // Keeps the current tilt and bearing and changes only the target and zoom.
        final CameraPosition position = new CameraPosition(target, zoom, mMap.getCameraPosition().tilt, mMap.getCameraPosition().bearing);
        moveCameraPosition(animate, position);

    }
    public void moveMap(final boolean animate, final LatLng target) {

        if(mMap == null) {
            return;
        }
        // Keeps the current zoom as well, so only the target moves.
        final CameraPosition position = new CameraPosition(target, mMap.getCameraPosition().zoom, mMap.getCameraPosition().tilt, mMap.getCameraPosition().bearing);
        moveCameraPosition(animate, position);

    }
    public void moveCameraPosition(final boolean animate, final CameraPosition pos) {

        if (mMap == null) {
            return;
        }

        // animate true moves the camera smoothly, false jumps at once.
        if (animate) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
    }

    public void createPolyline(final ArrayList<LatLng> array) {

        if (mMap == null) {
            return;
        }

        // Line width scales with the font density: scaledDensity 3.0 gives 5 × 3 = 15 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scaledDensity = metrics.scaledDensity;

        // The old line is removed first so only one track is drawn.
        clearPolyline();

        PolylineOptions options = new PolylineOptions();
        options.width(5 * scaledDensity);
        options.color(Color.RED);

        // Points keep the order of the list; an empty list gives a line with no points.
        for (int i = 0; array.size() > i; i++) {
            options.add(array.get(i));
        }
        mPolyline = mMap.addPolyline(options);
    }

    public void clearPolyline() {

        if (mMap == null) {
            return;
        }
        if (mPolyline != null) {
            mPolyline.remove();
        }
    }

    public void createCurrentMarker(final LatLng position) {

        if (mMap == null) {
            return;
        }
        // Created once and then only moved, so repeated calls never stack markers.
        if (currentMarker == null) {

            MarkerOptions options = new MarkerOptions();
            options.position(position);
            options.snippet(Integer.toString(-1));
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_icon));

             currentMarker = mMap.addMarker(options);
        } else {
            currentMarker.setPosition(position);
        }
    }

    public void clearCurrentMarker() {

        if (mMap == null) {
            return;
        }
        if(currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
    }

    public void createAddPictMarker(final LatLng position) {

        if (mMap == null) {
            return;
        }
        if (addPictmarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(position);
            options.snippet(Integer.toString(-1));
            // Hue 210 is the same value as BitmapDescriptorFactory.HUE_AZURE.
            options.icon(BitmapDescriptorFactory.defaultMarker(210));
            addPictmarker = mMap.addMarker(options);
        } else {
            addPictmarker.setPosition(position);
        }
    }

    public void clearAddPictMarker() {

        if (mMap == null) {
            return;
        }
        if(addPictmarker != null) {
            addPictmarker.remove();
            addPictmarker = null;
        }
    }

    public void createMakerArray(final ArrayList<CommentInfo> infoArray) {

        if (mMap == null) {
            return;
        }

        // All old comment markers are removed before the new set is built.
        clearMarkers();
        // CustomInfoWindow gets the same list whose positions are used as marker snippets.
        CustomInfoWindow infoWindow = new CustomInfoWindow(getActivity(), infoArray);
        mMap.setInfoWindowAdapter(infoWindow);
        mMarkerArray = new ArrayList<>();
        for (int i = 0; i < infoArray.size(); i++) {
            CommentInfo info = infoArray.get(i);
            LatLng latLng = new LatLng(info.getLat(), info.getLng());
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.title(info.getComment_title());
            // Snippet is the list position, so a clicked marker maps back to
            // infoArray.get(Integer.parseInt(snippet)).
            options.snippet(String.valueOf(i));
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
            Marker marker = mMap.addMarker(options);
            mMarkerArray.add(marker);
        }
    }
    public void clearMarkers() {

        if (mMap == null) {
            return;
        }

        if (mMarkerArray != null) {
            for (Marker marker : mMarkerArray) {
                marker.remove();
            }
            mMarkerArray = null;
        }
        // Removes the custom adapter, so info windows fall back to the default look.
        mMap.setInfoWindowAdapter(null);
    }
    /**
     * index must be below the marker count, or ArrayList.get throws.
     */
    public Marker getMarker(final int index) {

        if ((mMap == null) || (mMarkerArray == null) || (mMarkerArray.size() == 0)) {
            return null;
        }
        return mMarkerArray.get(index);
    }
    public Marker getFirstMarker() {

        if ((mMap == null) || (mMarkerArray == null) || (mMarkerArray.size() == 0)) {
            return null;
        }
        return mMarkerArray.get(0);

    }
    public Marker getLastMarker() {

        if ((mMap == null) || (mMarkerArray == null) || (mMarkerArray.size() == 0)) {
            return null;
        }
        return mMarkerArray.get(mMarkerArray.size() - 1);
    }
    /**
     * One marker centres on it at INIT_ZOOM; several fit their bounds with 100 px padding; none
     * keeps the current centre and resets zoom to INIT_ZOOM.
     */
    public void showAllMarker() {

        if (mMap == null) {
            return;
        }
        if (mMarkerArray != null && mMarkerArray.size() != 0){
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for ( Marker marker : mMarkerArray) {
                builder.include(marker.getPosition());
            }
            if (mMarkerArray.size() == 1) {
                Marker marker = mMarkerArray.get(0);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), INIT_ZOOM));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            }
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, INIT_ZOOM));
        }
    }

    public CameraPosition getCameraPosition() {

        if (mMap != null) {
            return mMap.getCameraPosition();
        } else {
            // Without a map, returns 0,0 with the initial zoom, tilt and bearing.
            return new CameraPosition(new LatLng(0.0, 0.0), INIT_ZOOM, INIT_TILT, INIT_BEARING);
        }
    }


    /**
     * Implemented by the screen that calls loadMap; onMarkerClick's result goes back to the map,
     * where true consumes the click.
     */
    public interface MyMapFragmentCallback {
        void onMapReady();

        void onMapLoaded();

        void onMapClick(LatLng latLng);

        void onMapLongClick(LatLng latLng);

        boolean onMarkerClick(Marker marker);

        void onInfoWindowClick(Marker marker);

    }
}
