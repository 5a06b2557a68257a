package t.hirata.tabilog;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class CustomLocationManager implements LocationListener {

	public interface LocationCallback {
		void onComplete(Location location);
		void onTimeout();
	}

	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationCallback mCallback;

	// タイムアウトまでに位置が取れなければonTimeout
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			LocationCallback callback = mCallback;
			removeUpdate();
			callback.onTimeout();
		}
	};

	public CustomLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	// removeUpdateが呼ばれるまで、取得した位置をすべてonCompleteに渡す
	public void getNowLocationData(int timeout, LocationCallback callback) {
		removeUpdate();
		mCallback = callback;
		mHandler.postDelayed(mTimeout, timeout);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
	}

	public void removeUpdate() {
		mHandler.removeCallbacks(mTimeout);
		mLocationManager.removeUpdates(this);
		mCallback = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		mHandler.removeCallbacks(mTimeout);
		if (mCallback != null) {
			mCallback.onComplete(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
