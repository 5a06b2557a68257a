/*
 * Runs the map screen that controls a background GPS service (MyGpsServise): it starts, pauses,
 * restarts and stops recording, draws the recorded track and photo markers, and runs a
 * camera-then-comment flow for photos tagged with a position. Button and status state lives in
 * static fields that the service can also read or set through the static setters and getters.
 * onResume copies the service's flags in and loads the map, and the map-ready callback turns those
 * flags into button text, colors and enabled states. Location fixes arrive as
 * "MyGpsService_Location" broadcasts, which MyReceiver appends to GeoList and redraws. Results of
 * the camera, CommentActivity, CommentList and TitleActivity screens all return through
 * onActivityResult, keyed by the request codes below.
 */
package t.hirata.tabilog;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyMapView extends Activity {
					//VARIABLE
	private final int COMMENTACTIVITY_CODE = 0;
														private final int CAMERA_CODE = 1;
														private final int COMMENT_CODE = 2;
														private final int STOP_CODE = 3;
														private final int GPS_PERMISSION_CODE = 4;
	/**
	 * Dialog ids passed to showDialog and removeDialog and mapped to builders in createDialog; any
	 * id not listed there makes createDialog return null.
	 */
	private final int SHOW_CAMERAGPSFALSEDIALOG = 0;
														private final int SHOW_CAMERAGPSSTOPDIALOG = 1;
														private final int SHOW_GPSSTARTDIALOG = 2;
														private final int SHOW_STOPDIALOG = 4;
														private final int SHOW_GPSNOTALLOWED = 5;
	/**
	 * Passed unchanged as the timeout argument of getNowLocationData, the first by the
	 * current-location button and the second by both camera location requests.
	 */
	private static final int LOCATION_TIME_OUT = 20000;
	private static final int CAMERA_LOCATION_TIME_OUT = 20000;
	/**
	 * Static, so the value outlives a destroyed activity instance and can be set from outside
	 * through setStartBtnFlag; onResume overwrites it from MyGpsServise.StartBtnFlag whenever the
	 * service is running.
	 */
	private static int StartBtnFlag = 0;//0:開始前 1:記録中 2:一時停止中
	/**
	 * Static view references, exposed through the getters below so code outside this activity can
	 * change text and enabled state; each onCreate replaces them with the views of the newest
	 * instance.
	 */
	private static Button onClickStartBtn = null;
	private static int StopBtnFlag = 0;//Stopボタンの有効/無効
	private static Button onClickStopBtn = null;
	private static TextView statusText = null;
	/**
	 * Set to 0 while a camera location fix is pending and back to 1 on fix or timeout; onMapReady
	 * reapplies it, so a screen recreated mid-request keeps the button disabled.
	 */
	private static int CameraBtnFlag = 1;//カメラボタンの有効/無効、ボタン連打させないように制御
	private static Button onClickCameraBtn = null;
	private static int StartBtnEnaFlag = 1;//Startボタンの有効/無効
	/**
	 * Set by onDestroy while recording is under way, so the next onMapReady centres the camera
	 * once on the last track point and then clears it.
	 */
	private static boolean DESTOROY_FLAG = false;//破棄後の再表示時にカメラ位置を復元するため

						 	//INSTANCE
	MyMapFragment.MyMapFragmentCallback callback = new MyMapFragment.MyMapFragmentCallback() {
		@Override
		public void onMapReady() {
			// ボタンとTextViewの表示とタッチ制御
			switch (StartBtnFlag) {
				case 0:
					onClickStartBtn.setText(R.string.onClickStart0);
					statusText.setText(R.string.mymapview_statustext0);
					statusText.setBackgroundColor(Color.rgb(123, 151, 224));
					// 初期位置へ移動
					LatLng initialLatLng = new LatLng(34.649388888, 135.001472222);
					myMapFragment.moveMap(false,initialLatLng,4.0f);
					break;
				case 1:
					onClickStartBtn.setText(R.string.onClickStart1);
					statusText.setText(R.string.mymapview_statustext1);
					statusText.setBackgroundColor(Color.rgb(154, 193, 74));
					break;
				case 2:
					onClickStartBtn.setText(R.string.onClickStart2);
					statusText.setText(R.string.mymapview_statustext2);
					statusText.setBackgroundColor(Color.rgb(203,63,60));
					break;
			}
			switch (StartBtnEnaFlag) {
				case 0:
					onClickStartBtn.setEnabled(false);
					break;
				case 1:
					onClickStartBtn.setEnabled(true);
					break;
			}
			switch (StopBtnFlag) {
				case 1:
					onClickStopBtn.setEnabled(true);
					break;
				case 0:
					onClickStopBtn.setEnabled(false);
					break;
			}
			switch (CameraBtnFlag) {
				case 0:
					onClickCameraBtn.setEnabled(false);
					break;
				case 1:
					onClickCameraBtn.setEnabled(true);
					break;
			}

			// 外部ストレージが操作可能か確認
			if (!StorageCheck.isMounted(StorageCheck.getStoragePaths(activity).get(0),
					getString(R.string.folder_name), activity)) {
				// A first storage path that cannot be used, or on M and later a missing write
				// permission, disables the camera button and overrides the CameraBtnFlag just
				// applied.
				Toast.makeText(activity, R.string.mymapview_exstorageerror, Toast.LENGTH_LONG).show();
				onClickCameraBtn.setEnabled(false);
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int checkSelf = ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if(checkSelf != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(activity, R.string.mymapview_exstorageerror, Toast.LENGTH_LONG).show();
					onClickCameraBtn.setEnabled(false);
				}
			}

			// Track and markers are drawn only when a title is set; lists nulled in onPause are
			// reloaded from the Dao here, so points recorded while the screen was hidden appear.
			if (Title_id != -1) {
				if (GeoList == null || CommentList == null) {
					GeoList = mDao.getGeoList(Title_id);
					CommentList = mDao.getPictureData(Title_id);
				}
				if (GeoList == null || GeoList.size() == 0) {
					myMapFragment.clearPolyline();
				} else {
					myMapFragment.createPolyline(GeoList);

					// The last recorded point serves as the current position for the marker and,
					// after a destroy, for the camera.
					LatLng latLng = GeoList.get(GeoList.size() - 1);
					myMapFragment.createCurrentMarker(latLng);
					if (DESTOROY_FLAG) {
						CameraPosition position = new CameraPosition(latLng, MyMapFragment.INIT_ZOOM, MyMapFragment.INIT_TILT, MyMapFragment.INIT_BEARING);
						myMapFragment.moveCameraPosition(false, position);
						DESTOROY_FLAG = false;
					}
				}
				// Markers are rebuilt from the picture data. A non-negative Index reopens the info
				// window the user last selected, and Index then drops to -1 so this happens only
				// once; Index -2, set after a comment is saved, skips the reopening.
				if (CommentList.size() != 0) {
					myMapFragment.createMakerArray(CommentList);
					if (Index >= 0) {
						Marker marker = myMapFragment.getMarker(Index);
						if (marker != null) {
							marker.showInfoWindow();
						}
					}
					Index = -1;
				} else {
					myMapFragment.clearMarkers();
				}
			}
		}

		@Override
		public void onMapLoaded() {

		}

		@Override
		public void onMapClick(LatLng latLng) {
			// 動いてない時はスルー
			if (MyGpsServise.GPS_SERVICE_FLAG == 1) {
			// フラグが0の時は1にして開始メッセージ、フラグが1の時は0にして停止メッセージ
				if (TraceFlag == 0) {
					Toast.makeText(activity, R.string.mymapview_traceflag_on, Toast.LENGTH_SHORT).show();
					TraceFlag = 1;
				} else if (TraceFlag == 1) {
					Toast.makeText(activity, R.string.mymapview_traceflag_off, Toast.LENGTH_SHORT).show();
					TraceFlag = 0;
				}
			}
		}

		@Override
		public void onMapLongClick(LatLng latLng) {
			// A long press cycles the map type NORMAL to HYBRID to TERRAIN and back to NORMAL; for
			// example, from HYBRID one press gives TERRAIN. Any other type matches no case and is
			// left as it is.
			switch (MAP_TYPE) {
				case GoogleMap.MAP_TYPE_NORMAL:
					MAP_TYPE = GoogleMap.MAP_TYPE_HYBRID;
					myMapFragment.setMapType(MAP_TYPE);
					break;

				case GoogleMap.MAP_TYPE_TERRAIN:
					MAP_TYPE = GoogleMap.MAP_TYPE_NORMAL;
					myMapFragment.setMapType(MAP_TYPE);
					break;

				case GoogleMap.MAP_TYPE_HYBRID:
					MAP_TYPE = GoogleMap.MAP_TYPE_TERRAIN;
					myMapFragment.setMapType(MAP_TYPE);
					break;
			}
		}

		@Override
		public void onInfoWindowClick(Marker marker) {
			// The marker snippet must hold an integer index, or parseInt throws; the index is kept
			// so onMapReady can reopen this window when the user comes back.
			Index = Integer.parseInt(marker.getSnippet());

			// Opens the CommentList activity at the chosen index; its result returns under
			// COMMENT_CODE.
			Intent intent = new Intent(activity, CommentList.class);
			intent.putExtra("Title_id", Title_id);
			intent.putExtra("Index",Index);
			activity.startActivityForResult(intent, COMMENT_CODE);
		}

		@Override
		public boolean onMarkerClick(Marker marker) {
			Index = Integer.parseInt(marker.getSnippet());
			// Returning false leaves the map's default marker handling in place after Index is
			// recorded.
			return false;
		}
	};
	private int MAP_TYPE = GoogleMap.MAP_TYPE_NORMAL;
	/**
	 * Kept so anonymous listeners and dialog builders can use the activity as a Context.
	 */
	private final Activity activity = this;
	private Location mLocation;

	/**
	 * Static, so it outlives an instance; onDestroy clears it only when recording has not started.
	 */
	private static LatLng currentLatLng = null;
	private CustomLocationManager mCustomLocationManager = null;

	private MyMapFragment myMapFragment = null;

	/**
	 * Data for the photo in progress. It is set before the camera intent starts and read in
	 * onActivityResult to build the file path and the CommentActivity extras, so it must stay
	 * unchanged until that result arrives. Only cameraLat and cameraLng are also kept in the saved
	 * instance state.
	 */
	private static long cameraDate;
	private static double cameraLat;
	private static double cameraLng;
	private static String cameraPic_name;

	/**
	 * Track points for Title_id; null means "reload from the Dao" to both onMapReady and
	 * MyReceiver.
	 */
	private ArrayList<LatLng> GeoList = null;
	private Dao mDao;

	/**
	 * Static and writable through setTraceFlag; MyReceiver follows the current position only while
	 * it is 1.
	 */
	private static int TraceFlag = 1;//現在地への追従 1:ON 0:OFF
	/**
	 * Also used as the folder name under the storage folder where photos for this title are
	 * written.
	 */
	private int Title_id = -1;//未設定時は-1
	private int Index = -1;//表示するマーカーのIndex、初期値-1

	/**
	 * Coordinates of the latest fix broadcast, written only by MyReceiver.
	 */
	private static double mLat = 0;
	private static double mLng = 0;

	private ArrayList<CommentInfo> CommentList = null;

	/**
	 * A new connection is created before each bindService and reused by unbindService in onPause
	 * and MyReceiver. binder stays null until onServiceConnected, so onClickStart's pause and
	 * restart calls need the binding to have completed.
	 */
	private Intent intent;
	private MyConnection connection = null;
	private MyGpsServise.MyBinder binder = null;
	private MyReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature because window features must be requested before
		// content is added.
		setContentView(R.layout.mymap_activity);

		// The fragment is found by its "mapview" tag; every map call in this class goes through
		// this reference.
		myMapFragment = (MyMapFragment) getFragmentManager().findFragmentByTag("mapview");
		onClickStartBtn = (Button) findViewById(R.id.button1);
		onClickStopBtn = (Button) findViewById(R.id.button3);
		// Starts disabled; onMapReady later applies StopBtnFlag.
		onClickStopBtn.setEnabled(false);
		onClickCameraBtn = (Button) findViewById(R.id.button5);
		statusText = (TextView) findViewById(R.id.mymap_textview);
		mCustomLocationManager = new CustomLocationManager(this);

		statusText.setTextColor(Color.WHITE);
		// Title_id first takes the service's static value; a launching intent with extras then
		// overrides it, and getInt gives 0 if the "Title_id" key is absent.
		Title_id = MyGpsServise.Title_id;

		mDao = new Dao(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			Title_id = bundle.getInt("Title_id");
		}
	}
	@Override
	protected void onResume() {
		// The receiver registered here is unregistered in onPause, so broadcasts update the map
		// only while the screen is in the foreground; RECEIVER_NOT_EXPORTED limits it to
		// broadcasts from this app.
		super.onResume();

		// BroadcastReceiver インスタンス生成
		receiver = new MyReceiver();
		// インテントフィルタ インスタンス生成
		IntentFilter filter = new IntentFilter("MyGpsService_Location");
		// BroadcastReceiver をフィルタに登録
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// サービスが起動しているかどうか判断
		if (isServicerunning("t.hirata.tabilog.MyGpsServise") == true) {
			// GPSサービス起動中ならサービスにバインド
			connection = new MyConnection();
			// Binds to the already running service and copies its flags, so onMapReady shows the
			// service's state rather than stale values in this class.
			intent = new Intent(activity, MyGpsServise.class);
			bindService(intent, connection, Context.BIND_AUTO_CREATE);
			StartBtnFlag = MyGpsServise.StartBtnFlag;
			StartBtnEnaFlag = MyGpsServise.StartBtnEnaFlag;
			StopBtnFlag = MyGpsServise.StopBtnFlag;
		}

		// Loading on every resume makes onMapReady run again, which redraws everything from the
		// flags and lists.
		myMapFragment.loadMap(callback);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the map type, the current point and the photo coordinates go into the bundle; the
		// other state is static or reloaded from the Dao.
		super.onSaveInstanceState(outState);
		//MAPタイプ
		outState.putInt("MAP_TYPE", MAP_TYPE);

		//現在ロケーション情報
		outState.putParcelable("currentLatLng", currentLatLng);

		//カメラ位置
		outState.putDouble("cameraLat", cameraLat);
		outState.putDouble("cameraLng", cameraLng);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// 変数読み込み
		MAP_TYPE = savedInstanceState.getInt("MAP_TYPE");
		// Restores the values written in onSaveInstanceState under the same keys.
		currentLatLng = savedInstanceState.getParcelable("currentLatLng");

		cameraLat = savedInstanceState.getDouble("cameraLat");
		cameraLng = savedInstanceState.getDouble("cameraLng");

		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onPause() {
		// Dropping the lists makes onMapReady and MyReceiver reload them from the Dao, since fixes
		// received while unregistered were never appended here.
		GeoList = null;//onMapReadyで再取得
		CommentList = null;

		unregisterReceiver(receiver);
		// 動いているなら
		if (isServicerunning("t.hirata.tabilog.MyGpsServise") == true) {
			// Unbinds with the connection created in onResume or startGPSService; the service
			// stays alive because it was started with startService.
			unbindService(connection);
			if (Title_id != -1) {
				GeoList = null;
			}
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// While recording has started, the next instance restores the camera on the track;
		// otherwise the stored current point is discarded.
		if (MyGpsServise.StartBtnFlag != 0) {//startボタン押した後の復帰用
			DESTOROY_FLAG = true;
		} else {
			currentLatLng = null;
		}
		super.onDestroy();


	}
	@Override
	protected Dialog onCreateDialog(int id) {
		return createDialog(id);
	}

	/**
	 * Returns a new dialog built from the matching builder; callers run removeDialog before
	 * showDialog so a cached dialog is thrown away and this runs again.
	 */
	private Dialog createDialog(int id) {
		switch (id) {
			case SHOW_CAMERAGPSFALSEDIALOG:
				return showCameraGpsFalseDialog(activity).create();
			case SHOW_CAMERAGPSSTOPDIALOG:
				return showCameraGpsStopDialog(activity).create();
			case SHOW_GPSSTARTDIALOG:
				return showGpsStartDialog(activity).create();
			case SHOW_STOPDIALOG:
				return showStopDialog(activity).create();
			case SHOW_GPSNOTALLOWED:
				return showGpsNotAllowed(activity).create();
		}
		return null;
	}
	public void onClickStart(View view) {
		//Startボタンをクリックした時の動作
		switch (StartBtnFlag) {
			case 0:
				// 開始確認ダイアログ
				removeDialog(SHOW_GPSSTARTDIALOG);
				showDialog(SHOW_GPSSTARTDIALOG);
				break;
			case 1:
				// 一時停止
				binder.ServicePause();
				break;
			case 2:
				// 再開
				onClickStartBtn.setEnabled(false);
				MyGpsServise.StartBtnEnaFlag = 0;
				StartBtnEnaFlag = 0;
				Toast.makeText(getApplicationContext(), R.string.toast_gps_reading, Toast.LENGTH_SHORT).show();
				binder.ServiceRestart();
				break;
		}
	}
	public void onClickCurrent(View view) {
		// 現在ロケーション取得
		if (!isGpsAllowed()) {
			removeDialog(SHOW_GPSNOTALLOWED);
			showDialog(SHOW_GPSNOTALLOWED);
			return;
		}
		Toast.makeText(getApplicationContext(), R.string.toast_gps_reading, Toast.LENGTH_SHORT).show();
		// On a fix the map animates to it, location updates are stopped and following is switched
		// back on; on timeout only a toast appears.
		mCustomLocationManager.getNowLocationData(LOCATION_TIME_OUT, new CustomLocationManager.LocationCallback() {
			@Override
			public void onTimeout() {
				Toast.makeText(getApplicationContext(), R.string.toast_timeout, Toast.LENGTH_LONG).show();
			}
			@Override
			public void onComplete(Location location) {
				mLocation = location;
				currentLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
				if (currentLatLng != null) {
					myMapFragment.moveMap(true, currentLatLng);
				}
				mCustomLocationManager.removeUpdate();
				TraceFlag = 1;
			}
		});
	}
	// N以降はカメラ結果をキャッシュから写すので、撮影先もキャッシュのファイルにする
	private Uri cameraOutputUri(File file) {
		// On N and later the passed file is ignored and a FileProvider content URI for the cache
		// file named cameraPic_name is returned, so cameraPic_name must be set first; older
		// versions get a file URI for the given path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(activity, "t.hirata.tabilog.fileprovider", new File(activity.getCacheDir(), cameraPic_name));
		}
		return Uri.fromFile(file);
	}
	public void onClickStop(View view) {
		removeDialog(SHOW_STOPDIALOG);
		showDialog(SHOW_STOPDIALOG);
	}
	public void onClickCamera(View view) {
		// スタートしていない場合はトースト
		switch (StartBtnFlag) {
			case 0:
				Toast.makeText(getApplicationContext(), R.string.log_not_start_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				// スタートしている場合、GPSサービスが停止中ならダイアログ
				switch (MyGpsServise.GPS_SERVICE_FLAG) {
					case 1:
						// The button is disabled until the fix arrives or times out, so repeated
						// taps cannot start several requests.
						Toast.makeText(getApplicationContext(), R.string.toast_gps_reading, Toast.LENGTH_SHORT).show();
						//位置取得完了までカメラボタンを無効化
						CameraBtnFlag = 0;
						onClickCameraBtn.setEnabled(false);

						mCustomLocationManager.getNowLocationData(CAMERA_LOCATION_TIME_OUT, new CustomLocationManager.LocationCallback() {
							@Override
							public void onTimeout() {
								CameraBtnFlag = 1;
								onClickCameraBtn.setEnabled(true);
								removeDialog(SHOW_CAMERAGPSFALSEDIALOG);
								showDialog(SHOW_CAMERAGPSFALSEDIALOG);
							}

							@Override
							public void onComplete(Location location) {
								CameraBtnFlag = 1;
								onClickCameraBtn.setEnabled(true);

								mCustomLocationManager.removeUpdate();

								// The photo is named after the fix time in milliseconds; for
								// example, a fix time of 1500 gives "1500.jpg".
								cameraDate = location.getTime();
								cameraLat = location.getLatitude();
								cameraLng = location.getLongitude();
								cameraPic_name = cameraDate + ".jpg";

								Uri uri;
								// On N and later the camera writes into the cache through a
								// FileProvider URI and onActivityResult copies it out; older
								// versions write straight to storage folder/Title_id/name.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									String path = activity.getCacheDir().getPath() + "/" + cameraPic_name;
									File file = new File(path);
									uri = FileProvider.getUriForFile(activity, "t.hirata.tabilog.fileprovider", file);
								} else {
									String path = StorageCheck.getStoragePaths(activity).get(0) + "/" + getString(R.string.folder_name) + "/" + Title_id + "/" + cameraPic_name;
									uri = Uri.fromFile(new File(path));
								}
								Intent intent = new Intent();
								intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, CAMERA_CODE);
							}
						});
						break;
					case 0:
						removeDialog(SHOW_CAMERAGPSSTOPDIALOG);
						showDialog(SHOW_CAMERAGPSSTOPDIALOG);
						break;
				}
				break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case COMMENTACTIVITY_CODE:
				switch (resultCode) {
					case RESULT_OK:
						// CommentActivity reports whether the database insert succeeded under the
						// "Flag" key.
						Bundle bundle = data.getExtras();
						boolean saved = bundle.getBoolean("Flag");
						if (saved) {//データベースに挿入成功
							// -2 prevents onMapReady from reopening an old info window after the
							// new marker is added.
							Index = -2;
							Toast.makeText(getApplicationContext(), R.string.comment_success, Toast.LENGTH_SHORT).show();
							LatLng latLng = new LatLng(cameraLat, cameraLng);//LatLngオブジェクトの生成
							myMapFragment.moveMap(true, latLng);//撮影位置へ移動
						}else {//データベースに挿入失敗
							Toast.makeText(getApplicationContext(), R.string.comment_false, Toast.LENGTH_SHORT).show();
						}
						break;
				}
				break;
			case CAMERA_CODE:
				if (resultCode == RESULT_OK) {
					// Final location of the photo, the same path the pre-N branches write to
					// directly.
					File file = new File(StorageCheck.getStoragePaths(activity).get(0)
							+ "/" + getString(R.string.folder_name) + "/" + Title_id + "/" + cameraPic_name);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						//キャッシュに保存された写真をストレージへコピーして削除
						File cahceFile = new File(activity.getCacheDir().getPath() + "/" + cameraPic_name);
						try {
							copyFile(activity, Uri.fromFile(cahceFile), file);
							delete(cahceFile);
						} catch (IOException e) {
							Toast.makeText(getApplicationContext(),
									R.string.comment_false, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Passes the stored photo data with tag 0 and waits for the save result under
					// COMMENTACTIVITY_CODE.
					Intent intent = new Intent(activity, CommentActivity.class);
					intent.putExtra("title_id", Title_id);
					intent.putExtra("date", cameraDate);
					intent.putExtra("lat", cameraLat);
					intent.putExtra("lng", cameraLng);
					intent.putExtra("pic_name", cameraPic_name);
					intent.putExtra("tag", 0);
					startActivityForResult(intent, COMMENTACTIVITY_CODE);
				}
				break;
		  case COMMENT_CODE:
			  if (resultCode == Activity.RESULT_OK) {
				  Bundle bundle = data.getExtras();
				  if (bundle != null) {
					  int tag = bundle.getInt("Tag");
					  Index = bundle.getInt("Index");
					  double lat = bundle.getDouble("lat");
					  double lng = bundle.getDouble("lng");
					  LatLng latLng = new LatLng(lat, lng);
					  // Tag 0 moves the map to the entry's position and turns following off, so
					  // that incoming fixes do not pull the view away.
					  if (tag == 0) {
						  myMapFragment.moveMap(true, latLng);
						  TraceFlag = 0;
						  Toast.makeText(activity, R.string.mymapview_traceflag_off, Toast.LENGTH_SHORT).show();
					  }
				  }
			  }
			  break;
		  case STOP_CODE:
			  // A saved result from TitleActivity ends recording: both static StartBtnFlag copies
			  // are reset, the map is cleared, the service is stopped and the activity moves on to
			  // TabiList and finishes.
			  if (resultCode == RESULT_OK) {
				  Bundle bundle = data.getExtras();
				  boolean saved = bundle.getBoolean("Flag");
				  if (saved) {
					  onClickStartBtn.setText(R.string.onClickStart0);
					  statusText.setText(R.string.mymapview_statustext0);
					  statusText.setBackgroundColor(Color.rgb(123, 151, 224));
					  StartBtnFlag = MyGpsServise.StartBtnFlag = 0;
					  Title_id = -1;
					  myMapFragment.clear();//マーカーとラインを消す
					  GeoList = null;
					  CommentList = null;
					  Toast.makeText(activity, R.string.toast_gps_stop, Toast.LENGTH_SHORT).show();
					  Intent service = new Intent(MyMapView.this, MyGpsServise.class);
					  stopService(service);
					  Intent intent2 = new Intent(activity, TabiList.class);
					  startActivity(intent2);
					  finish();
				  } else {
					  Toast.makeText(activity, R.string.datebase_error3, Toast.LENGTH_LONG).show();
				  }
			  }
			  break;
	  }
	}
	/**
	 * Static setters and getters used by code outside this activity; the flags take effect at the
	 * next onMapReady, not immediately.
	 */
	public static void setStartBtnFlag(int f){
		StartBtnFlag = f;
	}
	public static Button getOnClickStartBtn(){
		return onClickStartBtn;
	}
	public static void setStopBtnFlag(int f){
		StopBtnFlag = f;
	}
	public static Button getOnClickStopBtn(){
		return onClickStopBtn;
	}
	public static TextView getStatusText(){
		return statusText;
	}
	public static void setStartBtnEnaFlag(int f){
		StartBtnEnaFlag = f;
	}
	public static void setTraceFlag(int f){
		TraceFlag = f;
	}
	private AlertDialog.Builder showGpsStartDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.mymapview_showgpsstartdialog_title);
		builder.setMessage(R.string.mymapview_showgpsstartdialog_message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without permission the start continues in onRequestPermissionsResult, which
				// calls startGPSService when permission is granted.
				if (!isGpsAllowed()) {
					showPermissionDialog(GPS_PERMISSION_CODE);
					return;
				}
				startGPSService();
			}
		});
		builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
		return builder;
	}
	/**
	 * startService comes before bindService so the service keeps running after later unbinds;
	 * Title_id reaches it as an extra, and the start button stays disabled until state changes
	 * elsewhere.
	 */
	private void startGPSService() {
		onClickStartBtn.setEnabled(false);
		MyGpsServise.StartBtnEnaFlag = 0;
		StartBtnEnaFlag = 0;
		Toast.makeText(getApplicationContext(), R.string.toast_gps_reading, Toast.LENGTH_SHORT).show();
		connection = new MyConnection();
		intent = new Intent(activity, MyGpsServise.class);
		intent.putExtra("Title_id",Title_id);
		startService(intent);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
	private AlertDialog.Builder showCameraGpsFalseDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.mymapview_camera_gpsfalse_dialog_title);
		builder.setMessage(R.string.mymapview_camera_gpsfalse_dialog_message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Fallback when no fix is available: the photo gets the current time and the last
				// recorded track point; with no track points the camera is not started.
				cameraDate = System.currentTimeMillis();
				//直近の位置情報からカメラ位置をセット
				if (GeoList != null && GeoList.size() != 0) {
					LatLng cameraLatlng = GeoList.get(GeoList.size() - 1);
					cameraLat = cameraLatlng.latitude;
					cameraLng = cameraLatlng.longitude;
					cameraPic_name = cameraDate + ".jpg";
					String path = StorageCheck.getStoragePaths(activity).get(0) + "/"
							+ getString(R.string.folder_name) + "/" + Title_id + "/" + cameraPic_name;
					File file = new File(path);
					Intent intent = new Intent();
					intent.setAction(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri(file));
					startActivityForResult(intent, CAMERA_CODE);
				} else {
					Toast.makeText(activity,
							getString(R.string.mymapview_camera_gpsfalse_geolistnothing),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
		return builder;
	}
	private AlertDialog.Builder showCameraGpsStopDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.mymapview_camera_gpsservice_not_start_title);
		builder.setMessage(R.string.mymapview_camera_gpsservice_not_start_message);

		builder.setPositiveButton(R.string.mymapview_camera_gpsservice_not_start_camerabtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDate = System.currentTimeMillis();
				//直近の位置情報からカメラ位置をセット
				if (GeoList != null && GeoList.size() != 0) {
					LatLng cameraLatlng = GeoList.get(GeoList.size() - 1);
					cameraLat = cameraLatlng.latitude;
					cameraLng = cameraLatlng.longitude;
					cameraPic_name = cameraDate + ".jpg";
					String path = StorageCheck.getStoragePaths(activity).get(0) + "/"
							+ getString(R.string.folder_name) + "/" + Title_id + "/" + cameraPic_name;
					File file = new File(path);
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri(file));
					startActivityForResult(intent, CAMERA_CODE);
				}else{
					Toast.makeText(activity,
							getString(R.string.mymapview_camera_gpsfalse_geolistnothing),
							Toast.LENGTH_LONG).show();
				}
			}
		});


		// Asks for a fresh fix again with the same disable-and-timeout handling as onClickCamera;
		// a timeout offers the last-point fallback dialog.
		builder.setNeutralButton(R.string.mymapview_camera_gpsservice_not_start_gpsbtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), R.string.toast_gps_reading, Toast.LENGTH_SHORT).show();
				//位置取得完了までカメラボタンを無効化
				CameraBtnFlag = 0;
				onClickCameraBtn.setEnabled(false);

				mCustomLocationManager.getNowLocationData(CAMERA_LOCATION_TIME_OUT, new CustomLocationManager.LocationCallback() {
					@Override
					public void onTimeout() {
						CameraBtnFlag = 1;
						onClickCameraBtn.setEnabled(true);
						removeDialog(SHOW_CAMERAGPSFALSEDIALOG);
						showDialog(SHOW_CAMERAGPSFALSEDIALOG);
					}

					@Override
					public void onComplete(Location location) {
						CameraBtnFlag = 1;
						onClickCameraBtn.setEnabled(true);

						mCustomLocationManager.removeUpdate();

						cameraDate = location.getTime();
						cameraLat = location.getLatitude();
						cameraLng = location.getLongitude();
						cameraPic_name = cameraDate + ".jpg";

						String path = StorageCheck.getStoragePaths(activity).get(0) + "/" + getString(R.string.folder_name) + "/" + Title_id + "/" + cameraPic_name;
						File file = new File(path);
						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri(file));
						startActivityForResult(intent, CAMERA_CODE);
					}
				});
			}
		});


		builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
		return builder;
	}

	private AlertDialog.Builder showStopDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.mymapview_showstopdialog_title);
		builder.setMessage(R.string.mymapview_showstopdialog_message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(activity, TitleActivity.class);
				intent.putExtra("Flag", 0);
				intent.putExtra("Title_id", Title_id);
				startActivityForResult(intent, STOP_CODE);
			}
		});
		builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
		return builder;
	}
	/**
	 * True only when fine-location permission is granted and the GPS provider is enabled.
	 */
	private boolean isGpsAllowed() {
		int isSelfPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if(isSelfPermission != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		if(locationManager.isProviderEnabled(locationManager.GPS_PROVIDER)) {
			return true;
		}
		return false;
	}
	private AlertDialog.Builder showGpsNotAllowed(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.check);
		builder.setMessage(R.string.gps_not_allowed);
		builder.setNegativeButton("OK",null);
		return builder;
	}
	private void showPermissionDialog(int code) {
		// The result arrives in onRequestPermissionsResult under the given code.
		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},code);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],int[] grantResults) {
		switch(requestCode) {
			case GPS_PERMISSION_CODE:
				// An empty result array, which occurs when the request is interrupted, is treated
				// as a denial.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startGPSService();
				} else {
					removeDialog(SHOW_GPSNOTALLOWED);
					showDialog(SHOW_GPSNOTALLOWED);
				}
				break;
		}
	}
	/**
	 * Streams the content at the URI into the file, overwriting it; the nested finally blocks
	 * close the output first and then the input, even when a read or write throws.
	 */
	private void copyFile(Context context, Uri uri, File file) throws IOException {
		InputStream input = context.getContentResolver().openInputStream(uri);

		if (input == null) {
			throw new NullPointerException();
		}

		try {
			FileOutputStream output = new FileOutputStream(file);
			try {
				byte[] b = new byte[1024];
				int n;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((n = input.read(b)) > 0) {
					output.write(b, 0, n);
				}
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}
	/**
	 * Deletes a file, or a directory after recursively deleting its contents; returns false when
	 * the path does not exist or is neither a file nor a directory.
	 */
	private boolean delete(File f) {//削除のメソッド
		if(!f.exists()){
			return false;
		}
		//ファイルの場合
		if(f.isFile()){
			return f.delete();
		}
		//フォルダの場合は中身を削除してから消す
		if(f.isDirectory()){
			File[] files = f.listFiles();
			for(int i = 0;i < files.length;i++){
				delete(files[i]);
			}
			return f.delete();
		}
		return false;
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			// Tag 1 carries a new fix for the track; tag 0 unbinds when recording has not started.
			int tag = data.getInt("tag");
			switch(tag){
				case 1:
					boolean flag = false;
					// A Title_id of -1 before this broadcast means this is the first fix of a new
					// recording, which snaps the camera instead of following.
					if (Title_id == -1) {
						flag = true;
					}
					Title_id = data.getInt("Title_id");
					// 受信データを解析する
					if (GeoList == null) {
						GeoList = mDao.getGeoList(Title_id);
						if (GeoList == null) {
							GeoList = new ArrayList<>();
						}
					}
					// MyGpsServiceから配信されたLocationデータ
					mLocation = (Location) data.get("location");
					mLat = mLocation.getLatitude();
					mLng = mLocation.getLongitude();

					currentLatLng = new LatLng(mLat, mLng);
					myMapFragment.createCurrentMarker(currentLatLng);
					LatLng latLng = new LatLng(mLat, mLng);//LatLngオブジェクトの生成

					// Each fix is appended and the whole polyline redrawn from the list.
					GeoList.add(latLng);
					if (GeoList != null) {
						myMapFragment.createPolyline(GeoList);
					}

					// The first fix moves the camera to the initial zoom, tilt and bearing and
					// turns following on; later fixes animate only while TraceFlag is 1.
					if (flag) {
						CameraPosition position = new CameraPosition(currentLatLng, MyMapFragment.INIT_ZOOM, MyMapFragment.INIT_TILT, MyMapFragment.INIT_BEARING);
						myMapFragment.moveCameraPosition(false, position);
						TraceFlag = 1;
					} else {
						if (TraceFlag == 1) {
							if (currentLatLng != null) {
								myMapFragment.moveMap(true, currentLatLng);
							}
						}
					}
					break;
				case 0:
					if (StartBtnFlag == 0) {
						if (isServicerunning("t.hirata.tabilog.MyGpsServise") == true) {
							unbindService(connection);
						}
					}
					break;
			}
		}
	}
	//サービスが起動しているかの判定
	private boolean isServicerunning(String serviceName) {
		// アクティビティマネージャーインスタンス
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// アクティビティマネージャーからサービスの情報を取得
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

		// ループしながらサービス名とサービスのクラス名を比較
		for (int i = 0; i < serviceList.size(); i++) {
			// Compares each reported running service's class name with the fully qualified name
			// passed in.
			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
			ComponentName componentName = serviceInfo.service;

			// もし一緒なら
			if (componentName.getClassName().equals(serviceName)) {
				return true;
			}
		}

		// 起動していなければfalseで返す
		return false;
	}
	class MyConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the bound service to return a MyGpsServise.MyBinder from its
			// binding.
			binder = (MyGpsServise.MyBinder) service;
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	}

}
