/*
 * Lets the user pick an image through the document picker, reads its EXIF date and GPS position,
 * and places one pending marker for it on a map that also shows the route and existing pictures
 * for the Title_id passed in the intent. Control runs from addPicture to onActivityResult, which
 * fills the pending position and date and opens a confirmation dialog. That dialog's OK enables
 * the save button, and savePicture then opens a date-check or date-edit dialog whose save copies
 * the image into a per-title folder and records it through mDao. The pending fields and button
 * state are shared by all of these steps and survive rotation through onSaveInstanceState and
 * onRestoreInstanceState. Map drawing only happens once the fragment reports onMapReady.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one pending picture at a time; after a successful save every pending field is
 * cleared so another can be added.
 */
public class AddPictureActivity extends Activity {

	/**
	 * Created in onCreate and closed in onDestroy only when neither service flag is set.
	 */
	private Dao mDao;
	/**
	 * Stays true until the first camera move to the route start; it is saved across rotation so a
	 * restored activity does not zoom back to the start.
	 */
	private boolean firstFlag=true;
	/**
	 * Set by the OK button of a confirmation dialog; restoring it as true keeps add disabled and
	 * save enabled after rotation.
	 */
	private boolean addFlag=false;
	private Activity activity = this;
	private MyMapFragment myMapFragment=null;
	/**
	 * zoom, tilt and bearing are fixed and reused for every camera move in this activity.
	 */
	private float zoom=16.0f;
	private float tilt=90.0f;
	private float bearing=0.0f;
	/**
	 * Stays -1 when the intent has no extras; with extras but no "Title_id" key, Bundle.getInt
	 * gives 0.
	 */
	private int Title_id=-1;

	/**
	 * GeoList and CommentList act as a cache: drawPolyLineAndMarker reloads both from mDao when
	 * either is null, so nulling them forces a reload.
	 */
	private ArrayList<LatLng> GeoList=null;
	private Polyline mPolyline=null;
	private ArrayList<CommentInfo> CommentList = null;
	private ArrayList<Marker> MarkerList=null;
	private CustomInfoWindow mCustomInfoWindow=null;
	/**
	 * Position of the pending picture; null means nothing is pending, and this also decides
	 * whether a long click may move the marker.
	 */
	private LatLng addPictureMarkerLatLng = null;
	/**
	 * Picture time in epoch milliseconds, where 0 means unknown; savePicture uses it to choose
	 * between the check and edit dialogs.
	 */
	private long addPictureMarkerDate=0;
	private Uri inputPictureFileURI=null;
	/**
	 * Built from the timestamp as "<millis>.jpg"; copyFile may prefix it with "a" to avoid
	 * overwriting an existing file.
	 */
	private String addPictureFileName = null;

	private ProgressBar logMapProgressBar=null;
	private Button addBtn=null;
	private Button saveBtn =null;

	/**
	 * Dialog ids are passed to showDialog and mapped to builders in createDialog.
	 */
	private static final int SHOW_USELATLNGDIALOG = 0;
	private static final int SHOW_USEDATEDIALOG = 1;
	private static final int SHOW_NOFILEERRORDIALOG = 2;
	private static final int SHOW_FALSEEXIFERRORDIALOG = 3;
	private static final int SHOW_USELESSDIALOG = 4;
	private static final int SHOW_CHECKDATEDIALOG = 5;
	private static final int SHOW_EDITDATEDIALOG = 6;
	private static final int SHOW_DATETEXTERRORDIALOG = 7;
	private static final int SHOW_DATEFORMATERRORDIALOG = 8;
	private static final int SHOW_FAILESAVEERRORDIALOG = 9;
	private static final int SHOW_FILECOPYERRORDIALOG = 10;
	private static final int SHOW_FILEERRORDIALOG = 11;


	/**
	 * Request code for the picker; onActivityResult does not compare against it.
	 */
	private static final int REQUEST_GALLERY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを非表示に
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ビューの設定
		setContentView(R.layout.addpictureactivity);

		//データベース
		mDao = new Dao(this);

		//インテントからtabi_titleのid番目を受け取る。
		Intent NumData =getIntent();
		// The activity can start without extras, in which case Title_id keeps its default.
		if(NumData!= null){
			Bundle NumExtras =NumData.getExtras();
			if(NumExtras!= null){
				Title_id = NumExtras.getInt("Title_id");
			}
		}

		//MyMapFragmentを取得
		myMapFragment=(MyMapFragment)getFragmentManager().findFragmentByTag("mapview");

		//プログレスバー
		logMapProgressBar=(ProgressBar)activity.findViewById(R.id.addpictureactivity_progressbar);

		//addBtn
		addBtn=(Button)activity.findViewById(R.id.addpictureactivity_addBtn);
		//saveBtn
		saveBtn =(Button)activity.findViewById(R.id.addpictureactivity_saveBtn);
		// Save stays disabled until a confirmation dialog accepts a picture position.
		saveBtn.setEnabled(false);

		return;
	}

	//ひっくり返した時も呼ばれるから注意
	@Override
	protected void onResume() {
		// Runs after every resume, including after rotation, so the map is reloaded each time and
		// all drawing waits for the callback.
		super.onResume();
		//マップ表示
		myMapFragment.loadMap(callback);

		return;
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A saved pair of (0.0, 0.0) is how "no marker" was stored, so it restores as null.
		Double lat = savedInstanceState.getDouble("lat");
		Double lng = savedInstanceState.getDouble("lng");
		if(lat==0.0&&lng==0.0){
			addPictureMarkerLatLng=null;
		}else{
			addPictureMarkerLatLng=new LatLng(lat,lng);
		}
		addPictureMarkerDate = savedInstanceState.getLong("addPictureMarkerDate");
		inputPictureFileURI = savedInstanceState.getParcelable("inputPictureFileURI");
		addPictureFileName = savedInstanceState.getString("addPictureFileName");
		firstFlag = savedInstanceState.getBoolean("firstFlag");
		addFlag =savedInstanceState.getBoolean("addFlag");
		// The buttons already exist here because onRestoreInstanceState runs after onCreate.
		if(addFlag){
			addBtn.setEnabled(false);
			saveBtn.setEnabled(true);
		}
		return;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// A null marker is encoded as (0.0, 0.0), because a Bundle cannot store a null double.
		if(addPictureMarkerLatLng!=null){
			outState.putDouble("lat", addPictureMarkerLatLng.latitude);
			outState.putDouble("lng", addPictureMarkerLatLng.longitude);
		}else{
			outState.putDouble("lat", 0.0);
			outState.putDouble("lng", 0.0);
		}
		outState.putLong("addPictureMarkerDate", addPictureMarkerDate);
		outState.putParcelable("inputPictureFileURI", inputPictureFileURI);
		outState.putString("addPictureFileName", addPictureFileName);
		outState.putBoolean("firstFlag", firstFlag);
		outState.putBoolean("addFlag", addFlag);
		super.onSaveInstanceState(outState);
		return;
	}

	@Override
	protected void onDestroy(){
		//どれもスタートしていなかったら落とす。
		if(	MyGpsServise.GPS_SERVICE_FLAG == 0
				&&UploadService.UPLOADSERVICE_FLAG==0 ){
			// mDao is closed only when both the GPS and upload service flags are 0.
			mDao.close();
		}
		super.onDestroy();
		return;
	}

	// マップのコールバックの実装
	MyMapFragment.MyMapFragmentCallback callback = new MyMapFragment.MyMapFragmentCallback(){
		// Each time the map is ready, the route and markers are redrawn from the cached or
		// reloaded lists.
		@Override
		public void onMapReady() {
			//マップの準備ができた場合
			//ポリラインとマーカーを描いてカメラを移動
			drawPolyLineAndMarker();
		}
		@Override
		public void onMapLoaded(){
		}
		@Override
		public void onMapLongClick(LatLng latLng) {
			//追加用マーカーがある時だけ
			if (addPictureMarkerLatLng!=null) {
				//一個だけ認めます。
				addPictureMarkerLatLng=latLng;
				myMapFragment.createAddPictMarker(latLng);
			}
			return;
		}
		@Override
		public void onMapClick(LatLng latLng) {
		}
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning false leaves the map's default marker-click handling in place.
			return false;
		}
		@Override
		public void onInfoWindowClick(Marker marker) {
			// A tap on any info window only shows a toast; nothing is edited here.
			Toast.makeText(activity, getString(R.string.addpictureactivity_toast), Toast.LENGTH_SHORT).show();
		}
	};

	public void addPicture(View v){
		Intent gallary_intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		//開けるファイルのみ
		gallary_intent.addCategory(Intent.CATEGORY_OPENABLE);
		gallary_intent.setType("image/*");

		startActivityForResult(gallary_intent, REQUEST_GALLERY);
	}

	public void savePicture(View v){
		// A known date leads to a confirmation of that date, while 0 sends the user straight to
		// manual entry. removeDialog before showDialog drops the cached managed dialog so
		// onCreateDialog rebuilds it with the current field values.
		if(addPictureMarkerDate!=0){
			removeDialog(SHOW_CHECKDATEDIALOG);
			showDialog(SHOW_CHECKDATEDIALOG);
		}else{
			removeDialog(SHOW_EDITDATEDIALOG);
			showDialog(SHOW_EDITDATEDIALOG);
		}


	}


	private void drawPolyLineAndMarker(){
		//ポリライン
		if (GeoList==null||CommentList==null) {
			// After a successful save both lists are nulled, so this reload picks up the newly
			// stored picture.
			GeoList = mDao.getGeoList(Title_id);
			CommentList = mDao.getPictureData(Title_id);
		}
		if(GeoList!=null){
			myMapFragment.createPolyline(GeoList);
		}
		// Existing picture markers are drawn only when the list is non-empty.
		if(CommentList.size()!=0){
			myMapFragment.createMakerArray(CommentList);
		}

		//マーカーがあったら
		if(addPictureMarkerLatLng!=null){
			// A pending marker takes priority for the camera over the route start, which also
			// covers redraws after rotation.
			myMapFragment.createAddPictMarker(addPictureMarkerLatLng);
			CameraPosition position = new CameraPosition(addPictureMarkerLatLng, zoom, tilt, bearing);
			myMapFragment.moveCameraPosition(true, position);
		}else{
			// firstFlag is cleared even when the route is empty, so the first-point zoom is tried
			// only once.
			if (firstFlag) {
				//ポリラインの一番目の位置へずーム。
				LatLng firstLatLng = GeoList!=null&&GeoList.size()!=0 ? GeoList.get(0) : null;
				if(firstLatLng!=null){
					CameraPosition position = new CameraPosition(firstLatLng, zoom, tilt, bearing);
					myMapFragment.moveCameraPosition(true, position);
				}
				firstFlag = false;
			}
		}
		//プログレスバーを消す
		logMapProgressBar.setVisibility(View.GONE);
		return;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both requestCode and resultCode are ignored; a cancelled picker normally returns null
		// data, and then nothing happens.
		if(data!=null){
			//getData()は選択された画像のUriを返す
			//content://com.android.providers.media.documents/document/image%3A2715
			inputPictureFileURI = data.getData();
			//画像ファイル選択後処理
			if(inputPictureFileURI!=null){
				try {
					ExifInterface exifInterface = null;
					// On API 24 and above, ExifInterface can read straight from the content
					// stream. Older levels need a real file path, which the else branch derives.
					if(Build.VERSION.SDK_INT >=24){
						Log.e("tag","新");
						try (InputStream in = activity.getContentResolver().openInputStream(inputPictureFileURI)) {
							exifInterface = new ExifInterface(in);
						}
					}else{
						//ファイル判定。FILEとContentで分ける
						String path =null;
						// A content URI is resolved to a path through MediaStore. Any other scheme
						// is treated as a file URI whose path is used directly.
						if (data.getData().getScheme().equals("content")) {
							Log.e("tag","旧:content");
							path=getPathRealPathFromURI(this,inputPictureFileURI);
						}else{
							Log.e("tag","旧:file");
							path = inputPictureFileURI.getPath();
						}
						// A null path, for example from a provider other than the media documents
						// one, leaves exifInterface null and falls through to the camera-centre
						// fallback.
						if(path != null){
							exifInterface=new ExifInterface(path);
						}
					}

					if(exifInterface != null){
						// EXIF DateTime uses the "yyyy:MM:dd HH:mm:ss" pattern that getTimeStamp
						// parses. An unparsable value leaves the date at 0.
						String DateTimeStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
						if (DateTimeStr!=null) {
							addPictureMarkerDate =getTimeStamp(DateTimeStr);
						}
						String tempStr =null;
						double latitude =0.0,longitude=0.0;
						// The longitude is made negative unless the reference is "E". For example,
						// "139/1,45/1,30/1" with reference "W" gives about -139.7583.
						tempStr = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
						if(tempStr!= null){
							//+ or -を判断
							longitude = convertToDegree(tempStr);
							tempStr = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
							if(tempStr != null && !tempStr.equals("E")){
								longitude =- longitude;
							}
						}
						// The latitude is made negative unless the reference is "N".
						tempStr =exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
						if(tempStr!= null){
							latitude = convertToDegree(tempStr);
							tempStr =exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
							if(tempStr != null && !tempStr.equals("N")){
								latitude =- latitude;
							}
						}
						// Both coordinates being exactly zero is treated as "no GPS". The fallback
						// is the route point nearest the EXIF time when a date exists, and
						// otherwise the current camera centre.
						if(latitude==0.0&&longitude==0.0){
							if(addPictureMarkerDate!=0){
								addPictureMarkerLatLng =mDao.getNearLatLng(Title_id,addPictureMarkerDate);
								removeDialog(SHOW_USEDATEDIALOG);
								showDialog(SHOW_USEDATEDIALOG);
							}else{
								addPictureMarkerLatLng=myMapFragment.getCameraPosition().target;
								removeDialog(SHOW_USELESSDIALOG);
								showDialog(SHOW_USELESSDIALOG);
								//役に立たない。
							}
						}else{
							//以下いずれであっても緯度経度はOK
							addPictureMarkerLatLng = new LatLng(latitude, longitude);
							// Coordinates from EXIF are used as they are, with no check against
							// the route.
							removeDialog(SHOW_USELATLNGDIALOG);
							showDialog(SHOW_USELATLNGDIALOG);
						}
					}else{
						// No readable EXIF at all uses the current camera centre as the position.
						addPictureMarkerLatLng=myMapFragment.getCameraPosition().target;
						removeDialog(SHOW_USELESSDIALOG);
						showDialog(SHOW_USELESSDIALOG);
						//役に立たない。
					}
				} catch (IOException e) {
					// A stream that cannot be opened or read raises IOException and shows the EXIF
					// error dialog. The pending position and date are left unchanged.
					removeDialog(SHOW_FALSEEXIFERRORDIALOG);
					showDialog(SHOW_FALSEEXIFERRORDIALOG);
					//ファイルエラー
				}
			}else{
				// The picker returned an intent without a URI.
				removeDialog(SHOW_FILEERRORDIALOG);
				showDialog(SHOW_FILEERRORDIALOG);
				//ファイルエラー
			}
		}
		return;
    }
	//メディアのドキュメントUriから実際のファイルパスを取得
	private  String getPathRealPathFromURI(Context context, Uri uri) {
	    // checked DocumentsProvider
	    if (uri.getAuthority().equals("com.android.providers.media.documents")) {
	        // The document id has the form "type:number", for example "image:42", and split[1]
	        // ("42") is used as the MediaStore _ID.
	        String documentId = DocumentsContract.getDocumentId(uri);
	        String[] split = documentId.split(":");
	        String realPath = null;

            String selector = MediaStore.Images.Media._ID + "=?";
            String[] projection = {MediaStore.Images.Media.DATA};
            String[] selectionArgs = {split[1]};

	        Cursor cursor = context.getContentResolver()
	                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                        projection, selector, selectionArgs, null);

	        // The DATA column holds the file path. If no row matches, realPath stays null.
	        int columnIndex = cursor.getColumnIndex(projection[0]);
	        if (cursor.moveToFirst()) {
	            realPath = cursor.getString(columnIndex);
	        }
	        cursor.close();
	        return realPath;
	    }
	    // Any authority other than the media documents provider gives null, so no path is used.
	    return null;
	}

	//ファイルのコピー。
	private void copyFile(Context context,Uri inputUri,File outFile) throws IOException{
		//まず強制ファイル名の変更
		while(outFile.exists()){
			// The loop repeats until the name is free, e.g. "123.jpg" becomes "a123.jpg" and then
			// "aa123.jpg". It writes the field, so the caller's later setCommentData stores the
			// final name.
			addPictureFileName ="a"+addPictureFileName;
			List<String> storagePathList = StorageCheck.getStoragePaths(activity);
			String outputfileDirPathAndName = storagePathList.get(0) + "/" + getString(R.string.folder_name) + "/"+Title_id+"/"+addPictureFileName;
			outFile = new File(outputfileDirPathAndName);
		}
		// The source is always read through the content resolver, whatever scheme the URI has.
		ContentResolver contentResolver = context.getContentResolver();
		//inputUriはgetData()で取ったUri
		InputStream in = contentResolver.openInputStream(inputUri);
		// A null stream from the resolver is turned into an exception here rather than being read.
		if (in == null) {
			throw null;
		}
		// Bytes are copied in 1024-byte chunks until read returns -1 at end of stream.
		FileOutputStream out = new FileOutputStream(outFile);
		int len = 0;
		byte[] buf = new byte[1024];
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.close();
		in.close();
		return;
	}


    /**
     * Parses an EXIF rational "deg/den,min/den,sec/den" into decimal degrees. For example,
     * "35/1,40/1,3000/100" gives 35 + 40/60 + 30/3600 = 35.675. Fewer than three parts or
     * non-numeric text throws ArrayIndexOutOfBoundsException or NumberFormatException, neither of
     * which is an IOException.
     */
    private double convertToDegree(String stringDMS){
        double result = 0;
        String[] DMS = stringDMS.split(",", 3);

        String[] stringD = DMS[0].split("/", 2);
        double D0 = Double.valueOf(stringD[0]);
        double D1 = Double.valueOf(stringD[1]);
        double degrees = D0/D1;

        String[] stringM = DMS[1].split("/", 2);
        double M0 = Double.valueOf(stringM[0]);
        double M1 = Double.valueOf(stringM[1]);
        double minutes = M0/M1;

        String[] stringS = DMS[2].split("/", 2);
        double S0 = Double.valueOf(stringS[0]);
        double S1 = Double.valueOf(stringS[1]);
        double seconds = S0/S1;

        result = degrees + (minutes/60) + (seconds/3600);
        return result;
    }







    /**
     * Parses in the device's default time zone. Non-lenient mode rejects out-of-range fields such
     * as month 13 or a February 30th. Failure returns 0, which the callers also treat as "no
     * date".
     */
    private long getTimeStamp(String strDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		try {
			sdf.setLenient(false);
			return sdf.parse(strDate).getTime();
		} catch (ParseException e) {
			//エラーはゼロで
			return 0;
		}
	}






    /**
     * Accepts only one or more ASCII digits, so "07" passes while "", "7a" and "-1" fail. Ranges
     * are not checked here; getTimeStamp rejects impossible values later.
     */
    private boolean stringCheck(String str){
    	if ((str=="")||(!str.matches("[0-9]+"))) {
			return false;
		}else{
			return true;
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by the framework only when a dialog id is not already cached; the removeDialog
		// calls elsewhere ensure this happens on each show.
		return createDialog(id);
	}

	private Dialog createDialog(int id) {
		// An unknown id returns null.
		switch (id) {
		case SHOW_USELATLNGDIALOG:
			return showUseLatLngDialog(activity).create();
		case SHOW_USEDATEDIALOG:
			return showUseDateDialog(activity).create();
		case SHOW_USELESSDIALOG:
			return showUselessDialog(activity).create();
		case SHOW_FILEERRORDIALOG:
			return showFileErrorDialog(activity).create();
		case SHOW_NOFILEERRORDIALOG:
			return showNoFileErrorDialog(activity).create();
		case SHOW_FALSEEXIFERRORDIALOG:
			return showFalseExifErrorDialog(activity).create();
		case SHOW_DATETEXTERRORDIALOG:
			return showDateTextErrorDialog(activity).create();
		case SHOW_DATEFORMATERRORDIALOG:
			return showDateFormatErrorDialog(activity).create();
		case SHOW_FAILESAVEERRORDIALOG:
			return showFaileSaveErrorDialog(activity).create();
		case SHOW_FILECOPYERRORDIALOG:
			return showFileCopyErrorDialog(activity).create();
		case SHOW_CHECKDATEDIALOG:
			return showCheckDateDialog(activity).create();
		case SHOW_EDITDATEDIALOG:
			return showEditDateDialog(activity).create();
		default:
			return null;
		}
	}

	/**
	 * OK puts the marker on the map and switches the buttons from add to save. Dismissing the
	 * dialog any other way leaves save disabled even though the position is already set.
	 */
	private AlertDialog.Builder showUseLatLngDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.addpictureactivity_showuselatlngdialog_title);
		ad.setMessage(R.string.addpictureactivity_showuselatlngdialog_message);
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myMapFragment.createAddPictMarker(addPictureMarkerLatLng);
				addBtn.setEnabled(false);
				saveBtn.setEnabled(true);
				addFlag = true;
			}
		});		return ad;
	}
	/**
	 * Shown when the position came from the route point nearest the photo's time; OK behaves the
	 * same as in the GPS dialog.
	 */
	private AlertDialog.Builder showUseDateDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.addpictureactivity_showusedatedialog_title);
		ad.setMessage(R.string.addpictureactivity_showusedatedialog_message);
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myMapFragment.createAddPictMarker(addPictureMarkerLatLng);
				addBtn.setEnabled(false);
				saveBtn.setEnabled(true);
				addFlag = true;
			}
		});		return ad;
	}
	/**
	 * Shown when neither GPS nor a usable date gave a position, so the marker sits at the camera
	 * centre until the user long-presses elsewhere.
	 */
	private AlertDialog.Builder showUselessDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.addpictureactivity_showuselessdialog_title);
		ad.setMessage(R.string.addpictureactivity_showuselessdialog_message);
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myMapFragment.createAddPictMarker(addPictureMarkerLatLng);
				addBtn.setEnabled(false);
				saveBtn.setEnabled(true);
				addFlag = true;
			}
		});		return ad;
	}

	/**
	 * Each error dialog only informs; its OK has no listener and changes no state.
	 */
	private AlertDialog.Builder showFileErrorDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.addpictureactivity_error);
		ad.setMessage(R.string.addpictureactivity_showfileerrordialog_message);
		ad.setPositiveButton("OK", null);
		return ad;
	}
	private AlertDialog.Builder showNoFileErrorDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.addpictureactivity_error);
		ad.setMessage(R.string.addpictureactivity_shownofileerrordialog_message);
		ad.setPositiveButton("OK", null);
		return ad;
	}
	private AlertDialog.Builder showFalseExifErrorDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.addpictureactivity_error);
		ad.setMessage(R.string.addpictureactivity_showfalseexiferrordialog_message);
		ad.setPositiveButton("OK", null);
		return ad;
	}
	private AlertDialog.Builder showDateTextErrorDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.addpictureactivity_showdatetexterrordialog_title);
		ad.setMessage(R.string.addpictureactivity_showdatetexterrordialog_message);
		ad.setPositiveButton("OK", null);
		return ad;
	}
	private AlertDialog.Builder showDateFormatErrorDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.addpictureactivity_showdateformaterrordialog_title);
		ad.setMessage(R.string.addpictureactivity_showdateformaterrordialog_message);
		ad.setPositiveButton("OK", null);
		return ad;
	}
	private AlertDialog.Builder showFaileSaveErrorDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.database_error1);
		ad.setMessage(R.string.datebase_error3);
		ad.setPositiveButton("OK", null);
		return ad;
	}
	private AlertDialog.Builder showFileCopyErrorDialog(Context activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.addpictureactivity_showfilecopyerrordialog_title);
		ad.setMessage(R.string.addpictureactivity_showfilecopyerrordialog_message);
		ad.setPositiveButton("OK", null);
		return ad;
	}

	/**
	 * The message shows the pending time as "yyyy/MM/dd-HH:mm:ss". Save stores the picture with
	 * that time, Edit switches to manual entry, and Cancel keeps everything pending.
	 */
	private AlertDialog.Builder showCheckDateDialog(Context context) {
		String datePattern = "yyyy/MM/dd-HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
		String markerDate=sdf.format(addPictureMarkerDate);
		String message=getString(R.string.addpictureactivity_showcheckdatedialog_message1)+markerDate+
				getString(R.string.addpictureactivity_showcheckdatedialog_message2);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(R.string.addpictureactivity_showcheckdatedialog_title);
		ad.setMessage(message);
		ad.setPositiveButton(getString(R.string.comment_save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//ファイル名と場所の指定
				addPictureFileName=Long.toString(addPictureMarkerDate)+".jpg";
				List<String> storagePathList = StorageCheck.getStoragePaths(activity);
				String outputfileDirPathAndName = storagePathList.get(0) + "/" + getString(R.string.folder_name) + "/"+Title_id+"/"+addPictureFileName;
				File outFile = new File(outputfileDirPathAndName);

				try {
					// The copy must come first: it may rename the file and it throws before any
					// database write, so a failed copy never leaves a record without a file.
					copyFile(activity,inputPictureFileURI,outFile);
					//データーベースへ
					boolean flag;
					// The two text fields are stored empty; only time, position and file name come
					// from this activity.
					flag = mDao.setCommentData(Title_id, addPictureMarkerDate, addPictureMarkerLatLng.latitude, addPictureMarkerLatLng.longitude, "", "", addPictureFileName);
					// Success clears every pending field and cache and then redraws, so the map
					// reloads from mDao and shows the new picture as a normal marker.
					if (flag) {
						//DB処理成功
						Toast.makeText(activity, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
						//リセット
						addBtn.setEnabled(true);
						saveBtn.setEnabled(false);
						addFlag=false;
						GeoList=null;
						mPolyline=null;
						CommentList = null;
						MarkerList=null;
						mCustomInfoWindow=null;
						addPictureMarkerLatLng = null;
						addPictureMarkerDate=0;
						inputPictureFileURI=null;
						addPictureFileName = null;
						drawPolyLineAndMarker();
					}else{
						//DB処理失敗
						removeDialog(SHOW_FAILESAVEERRORDIALOG);
						// On database failure the copied file stays on disk and the pending state
						// is kept, so Save can be tried again.
						showDialog(SHOW_FAILESAVEERRORDIALOG);
					}
				} catch (IOException e) {
					e.printStackTrace();
					removeDialog(SHOW_FILECOPYERRORDIALOG);
					// A failed copy keeps the pending state, so the user can retry after
					// dismissing the error.
					showDialog(SHOW_FILECOPYERRORDIALOG);
				}
			}
		});
		// Edit opens the manual date dialog, which overwrites the EXIF time if its input is
		// accepted.
		ad.setNeutralButton(getString(R.string.tabilist_showdialog_edit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeDialog(SHOW_EDITDATEDIALOG);
				showDialog(SHOW_EDITDATEDIALOG);
			}
		});
		ad.setNegativeButton(getString(R.string.tabilist_showdialog_cancel), null);
		return ad;
	}



	/**
	 * The date is entered as separate year, month, day, hour and minute fields, with seconds fixed
	 * at 00. Save validates the input, converts it to a timestamp, then copies and stores the
	 * picture in the same way as the check dialog.
	 */
	private AlertDialog.Builder showEditDateDialog(Context context) {
		final View dialogView;

		// AlertDialog.Builder でダイアログを作る
		//レイアウトを設定
		dialogView = LayoutInflater
				.from(context)
				.inflate(R.layout.addpictureactivity_editdatedialog,null);
		final AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(R.string.addpictureactivity_showeditdatedialo_title);
		ad.setMessage(R.string.addpictureactivity_showeditdatedialo_message);
		ad.setView(dialogView);


		ad.setPositiveButton(R.string.comment_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ダイアログに配置したeditTextからテキストを取得
				EditText yearEditText = (EditText) dialogView.findViewById(R.id.addpictureactivity_editdatedialog_year);
				EditText monthEditText = (EditText) dialogView.findViewById(R.id.addpictureactivity_editdatedialog_month);
				EditText dateEditText = (EditText) dialogView.findViewById(R.id.addpictureactivity_editdatedialog_date);
				EditText hourEditText = (EditText) dialogView.findViewById(R.id.addpictureactivity_editdatedialog_hour);
				EditText minutEditText = (EditText) dialogView.findViewById(R.id.addpictureactivity_editdatedialog_minut);
				String	yearStr=yearEditText.getText().toString();
				String	monthStr=monthEditText.getText().toString();
				String	dateStr=dateEditText.getText().toString();
				String	hourStr=hourEditText.getText().toString();
				String	minutStr=minutEditText.getText().toString();

				//文字入っているかチェック。
				String year=yearStr.trim();
				// Trimming lets surrounding spaces pass the digit check.
				String month=monthStr.trim();
				String day=dateStr.trim();
				String hour=hourStr.trim();
				String minut=minutStr.trim();

				// The checks stop at the first field that fails, and any failure opens the text
				// error dialog.
				boolean isOK=stringCheck(year);
				if (isOK) {
					isOK=stringCheck(month);
				}
				if (isOK) {
					isOK=stringCheck(day);
				}
				if (isOK) {
					isOK=stringCheck(hour);
				}
				if (isOK) {
					isOK=stringCheck(minut);
				}
				//チェックOKだったら
				if (isOK) {
					// This rebuilds the EXIF-style pattern that getTimeStamp expects; for example,
					// month "5", day "7", hour "9" and minute "3" give ":5:7 9:3:00" after the
					// year. Single digits are accepted by the numeric fields.
					String dateTextStr =year+":"+month+":"+day+" "+hour+":"+minut+":00";
					// This overwrites any earlier date, and a parse failure sets it to 0, so the
					// next Save opens this edit dialog again.
					addPictureMarkerDate = getTimeStamp(dateTextStr);
					// Zero here means the strict parse rejected the values, for example day 31 in
					// a 30-day month.
					if(addPictureMarkerDate!=0){

						//ファイル名と場所の指定
						addPictureFileName=Long.toString(addPictureMarkerDate)+".jpg";
						List<String> storagePathList = StorageCheck.getStoragePaths(activity);
						String outputfileDirPathAndName = storagePathList.get(0) + "/" + getString(R.string.folder_name) + "/"+Title_id+"/"+addPictureFileName;
						File outFile = new File(outputfileDirPathAndName);

						try {
							copyFile(activity,inputPictureFileURI,outFile);
							//データーベースへ
							boolean flag;
							// setCommentData reads addPictureFileName after copyFile, so any
							// collision prefix is included.
							flag = mDao.setCommentData(Title_id, addPictureMarkerDate, addPictureMarkerLatLng.latitude, addPictureMarkerLatLng.longitude, "", "", addPictureFileName);
							// The reset matches the check dialog's success path, so the next
							// picture starts from a clean state.
							if (flag) {
								//DB処理成功
								Toast.makeText(activity, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
								//リセット
								addBtn.setEnabled(true);
								saveBtn.setEnabled(false);
								addFlag=false;
								GeoList=null;
								mPolyline=null;
								CommentList = null;
								MarkerList=null;
								mCustomInfoWindow=null;
								addPictureMarkerLatLng = null;
								addPictureMarkerDate=0;
								inputPictureFileURI=null;
								addPictureFileName = null;
								drawPolyLineAndMarker();
							}else{
								//DB処理失敗
								removeDialog(SHOW_FAILESAVEERRORDIALOG);
								showDialog(SHOW_FAILESAVEERRORDIALOG);
							}
						} catch (IOException e) {
							e.printStackTrace();
							removeDialog(SHOW_FILECOPYERRORDIALOG);
							showDialog(SHOW_FILECOPYERRORDIALOG);
						}
					}else{
						// Digits that form an impossible date or time reach this branch.
						removeDialog(SHOW_DATEFORMATERRORDIALOG);
						showDialog(SHOW_DATEFORMATERRORDIALOG);
					}
				}else{
					// Text that is empty or not all digits reaches this branch; the entered values
					// are lost because the edit dialog is rebuilt on the next show.
					removeDialog(SHOW_DATETEXTERRORDIALOG);
					showDialog(SHOW_DATETEXTERRORDIALOG);
				}
			}
		});
		ad.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
		return ad;
	}
}
