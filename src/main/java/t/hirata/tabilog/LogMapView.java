/*
 * Shows one recorded route on a map: the route as a polyline with its total length, its photo
 * comments as markers and as a thumbnail gallery under the map, plus a banner ad. Data comes from
 * the local database and storage when DATA_SOURCE is 0, or from a server as GPX text when it is 1.
 * When the map callback reports ready, DrawPolyline loads the route and then starts
 * DrawMarkerAndGallery, which loads the comments, fills the gallery adapter and places the
 * markers. The adapter starts one GetBitmapAsync per bound item. Gallery taps, marker taps and the
 * comment screen reached from them all share Index, the position of the selected comment.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import t.hirata.tabilog.MyMapFragment.MyMapFragmentCallback;

public class LogMapView extends Activity {
	private final Activity activity = this;
	/**
	 * Request code for every CommentList launch, from a gallery long press and from an info-window
	 * click alike, so onActivityResult handles both the same way.
	 */
	private int COMMENT_CODE=0;
	//広告用ID
	private AdView adView = null;
	private LinearLayout adLayout = null;
	//広告ユニットID
	private static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private MyMapFragment myMapFragment = null;
	private float zoom = 16;
	private float tilt = 90;
	private float bearing=0;
	/**
	 * Stays 0 until the camera has once been moved to the route's first point. It is saved across
	 * recreation, so a rotated screen returns to the selected comment instead of the start.
	 */
	private int startPointFlag=0;
	/**
	 * Current map type, cycled by a long press on the map and saved across recreation.
	 */
	private int MAP_TYPE=GoogleMap.MAP_TYPE_NORMAL;
	/**
	 * Route points in recording order. Null means not loaded yet or discarded for a reload, and an
	 * empty list stands for a failed load.
	 */
	private ArrayList<LatLng> GeoList=null;
	private DrawPolyline mDrawPolyline=null;
	/**
	 * Photo comments of the route, indexed the same way as gallery positions and marker snippets.
	 * Null and empty have the same meaning as for GeoList.
	 */
	private ArrayList<CommentInfo> commentList=null;
	private DrawMarkerAndGallery mDrawMarkerAndGallery=null;
	private int Title_id=-1;
	private Gallery gallery;
	private CustomAdapter adapter;
	private ProgressBar logMapProgressBar;
	/**
	 * Position of the selected comment in commentList, or -1 for none.
	 */
	private int Index=-1;
	private GetBitmapAsync mGetBitmapAsync=null;
	private TextView distanceText;
	private Dao mDao;
	//表示画像取得元フラグ
	protected static int openFlag;
	/**
	 * 0 reads from the local database and storage, and 1 reads from the server. It is static, so
	 * every inner task reads the same value.
	 */
	protected static int DATA_SOURCE;
	/**
	 * Scaled density, used to turn the gallery spacing of 10 into pixels, e.g. 10 × 3.0 = 30 px.
	 */
	private float density=0f;
	private final int SHOW_ERRORDIALOG_NETWORK=0;	//ダイアログID(ネットワークエラー)
	private final int SHOW_ERRORDIALOG_FILENOTEXIST=1;//ダイアログID(ファイルが存在しない)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//タイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logmap_activity);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density=dm.scaledDensity;
        mDao=new Dao(this);
		//データ取得元をTabiListより取得
		DATA_SOURCE=TabiList.DATA_SOURCE;
		Intent otherActivity =getIntent() ;
		if(otherActivity!=null){																				//Intent使ってActivityが呼び出された場合
				// A data string means the screen was opened from a link. The id is everything
				// after its first '=', so "...?id=42" gives 42, and such routes are always read
				// from the server, so both this screen and TabiList switch to source 1. A
				// non-numeric tail makes parseInt throw.
				String uriStr=otherActivity.getDataString();
				if(uriStr!=null){																				//url（ウェブブラウザからのアクセス）
					Title_id=Integer.parseInt(uriStr.substring(uriStr.indexOf("=")+1));
					DATA_SOURCE=1;
					//TabiListのデータ取得元も1に更新
					TabiList.DATA_SOURCE=1;
				}else{
					// Otherwise the opener passes the route id and open flag as extras, and a
					// missing key reads as 0.
					Bundle extras = otherActivity.getExtras();
					if(extras != null){																			//別アクティビティからIntentの遷移があった場合
						Title_id=extras.getInt("Title_id");
						openFlag=extras.getInt("OpenFlag");
					}
				}
		}
		// The fragment is found by its tag, and onResume and every callback use it without a null
		// check.
		myMapFragment = (MyMapFragment)
				getFragmentManager().findFragmentByTag("mapview");
		gallery=(Gallery)findViewById(R.id.gallery1);
		gallery.setSpacing(Math.round(10*density));
		gallery.setOnItemClickListener(new OnItemClickListener(){
			   @Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Centres the map on the tapped comment and opens its marker's bubble. This
					// needs gallery position and marker index to match, which holds because both
					// are built from the same commentList.
					if(commentList != null){
						//Index取得
						Index=position;
						LatLng latlng=new LatLng(commentList.get(position).getLat(),commentList.get(position).getLng());
						myMapFragment.moveMap(true, latlng);
						myMapFragment.getMarker(position).showInfoWindow();
					}
				}
			});
		gallery.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the comment list at this position. Its answer comes back through
				// onActivityResult under COMMENT_CODE.
				Index=position;
				Intent intent= new Intent(activity, CommentList.class);
				intent.putExtra("Title_id", Title_id);
				intent.putExtra("Index", position);
				activity.startActivityForResult(intent, COMMENT_CODE);
				return true;
			}});
		// Only a warning is shown; loading continues regardless.
		if(!StorageCheck.isMounted(StorageCheck.getStoragePaths(activity).get(0),getString(R.string.folder_name),activity)){
			Toast.makeText(activity, R.string.logmapview_exstorageerror, Toast.LENGTH_LONG).show();
		}
		logMapProgressBar=(ProgressBar)findViewById(R.id.logmapview_progressbar);
		distanceText=(TextView)findViewById(R.id.logmap_activity_distanceText);
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.logmapactivity_ad);
	    // 広告の作成.
	    adView = new AdView(activity);
	    // getAdSize derives the banner width from the screen width.
	    adView.setAdSize(getAdSize());
	    adView.setAdUnitId(AD_UNIT_ID);
	    layout.addView(adView);
	    // リクエストの作成.
	    AdRequest.Builder builder = new AdRequest.Builder();
	    // 広告リクエストの読み込み.
	    AdRequest adRequest = builder.build();
	    adView.loadAd(adRequest);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(adView != null ){adView.resume();}
		// The callback is handed over on every resume. Its onMapReady reloads data only when a
		// list is missing, so data that survived a pause is not fetched again.
		myMapFragment.loadMap(callback);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the keys written in onSaveInstanceState. The lists themselves are not saved, so
		// after recreation they are loaded again, and startPointFlag together with Index bring the
		// camera back to the selected comment.
		MAP_TYPE=savedInstanceState.getInt("MAP_TYPE");
		startPointFlag=savedInstanceState.getInt("startPointFlag");
		Index=savedInstanceState.getInt("Index");
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("MAP_TYPE", MAP_TYPE);
		outState.putInt("startPointFlag", startPointFlag);
		outState.putInt("Index", Index);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onPause() {
		if(adView != null ){adView.pause();}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if(adView != null ){adView.destroy();}
		// Thumbnails cached for server routes are dropped when the screen is destroyed.
		ImageCacheLogMapView.clearCache();
		// The database is closed only when both service flags are 0, so it stays open while either
		// flag is set.
		if(MyGpsServise.GPS_SERVICE_FLAG==0&&UploadService.UPLOADSERVICE_FLAG==0){
			//GPSサービス・アップロードサービスが起動していない時はDBをクローズ
			mDao.close();
		}
		//openFlag初期化
		openFlag=0;
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CommentList returns Tag, Index and the comment's position. Tag 0 means nothing was
		// added; tags 1 and 2 mean data was added and the map must be reloaded.
		if(requestCode==COMMENT_CODE&&resultCode==RESULT_OK){
			Bundle extras = data.getExtras();
			if(extras!=null){
				int tag=extras.getInt("Tag");
				Index=extras.getInt("Index");
				double lat=extras.getDouble("lat");
				double lng=extras.getDouble("lng");
				LatLng latlng=new LatLng(lat,lng);
				// A reload runs only if something was loaded already. Otherwise the pending first
				// load picks up the new data anyway, and only the message and, for tag 2, the
				// Index reset apply.
				if(commentList!=null || GeoList!=null){
					if(tag==0){
						//追加なし
						gallery.setSelection(Index);
						myMapFragment.getMarker(Index).showInfoWindow();
						myMapFragment.moveMap(true, latlng);
					}else if(tag==1){
						//追加あり（写真のみ投稿の場合）
						Toast.makeText(activity, R.string.logmapview_edit_reload, Toast.LENGTH_SHORT).show();
						//初期化
						adapter.clear();
						// Both lists are nulled so the new tasks do not answer "NOT_NULL" and
						// reuse old data. Index is kept, and once startPointFlag is 1 the reload
						// ends by selecting that comment again.
						GeoList=null;
						commentList=null;
						logMapProgressBar.setVisibility(View.VISIBLE);
						mDrawPolyline=new DrawPolyline();
						mDrawPolyline.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
					}else if(tag==2){
						//追加あり（位置情報のみ投稿の場合）
						Toast.makeText(activity, R.string.logmapview_edit_reload, Toast.LENGTH_SHORT).show();
						//初期化
						Index=-1;
						// Index is reset before the tag 2 reload, so afterwards no comment is
						// selected and the camera stays where it is.
						adapter.clear();
						GeoList=null;
						commentList=null;
						logMapProgressBar.setVisibility(View.VISIBLE);
						mDrawPolyline=new DrawPolyline();
						mDrawPolyline.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
					}
				}else{
					if(tag==1){
						Toast.makeText(activity, R.string.logmapview_edit_reload, Toast.LENGTH_SHORT).show();
					}
					if(tag==2){
						Toast.makeText(activity, R.string.logmapview_edit_reload, Toast.LENGTH_SHORT).show();
						Index=-1;
					}
				}
			}
		}
	}
	//非同期タスク
	class DrawPolyline extends AsyncTask<String,Integer,String>{
		public DrawPolyline(){}
		@Override
		protected String doInBackground(String... params) {
			
			String fileName;
			String result;
			// When both lists are present it reports "NOT_NULL" and loads nothing. Source 0 only
			// reports "OK" because the database is read later on the main thread. Source 1
			// downloads this route's GPX file from the server by route id.
			if(GeoList!=null&&commentList!=null){
				//画面が再構築された場合
				result="NOT_NULL";
			}else{
				if(DATA_SOURCE==0){
					result="OK";
				}else if(DATA_SOURCE==1){
					fileName=Title_id+"GeoList.gpx";
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https");
					builder.encodedAuthority("logserver.example");
					builder.path("/sp_app/readxml.php");
					builder.appendQueryParameter("id", Integer.toString(Title_id));
					builder.appendQueryParameter("file", fileName);
					result=HttpClient.getStringFromNetWork(builder.build().toString());
				}else{
					// Any other source gives "", which onPostExecute handles like a network
					// failure.
					result="";
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "OK" reads the route from the database. "0" is taken as the file missing on the
			// server and "" as a network failure; both show a dialog and leave an empty list. Any
			// other text is parsed as GPX.
			if(result.equals("OK")){
				GeoList=mDao.getGeoList(Title_id);
			}else if(!result.equals("NOT_NULL")){
				if(result.equals("0")){
					showDialog(SHOW_ERRORDIALOG_FILENOTEXIST);
					GeoList=new ArrayList<LatLng>();
				}else if(result.equals("")){
					showDialog(SHOW_ERRORDIALOG_NETWORK);
					GeoList=new ArrayList<LatLng>();
				}else{
					GeoList = GeoListXmlParser.parser(result);
				}
			}
			// An empty route gets no polyline and no distance, so the distance text stays unset.
			if(GeoList.size()!=0){
				//総走行距離の計算
				calcDistance(GeoList);
				//ポリラインの描画
				myMapFragment.createPolyline(GeoList);
			}
			// The comment load starts only after a route result that is not an error, so GeoList
			// has been set when DrawMarkerAndGallery reads it. After an error, the dialog's OK
			// button closes the screen.
			if(!result.equals("0")&&!result.equals("")){
				//次は、マーカーとキャプションの描画を行う
				mDrawMarkerAndGallery=new DrawMarkerAndGallery();
				mDrawMarkerAndGallery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
			}
		}
	}
	//非同期タスク
	class DrawMarkerAndGallery extends AsyncTask<String,Integer,String>{
		
		public DrawMarkerAndGallery(){}
		@Override
		protected String doInBackground(String... params) {
			String result;
			String fileName;
			// Same steps as DrawPolyline, but for the comment file. This task is started only from
			// DrawPolyline.onPostExecute.
			if(GeoList!=null&&commentList!=null){
				//画面が再構築された場合
				result="NOT_NULL";
			}else{
				if(DATA_SOURCE==0){
					result="OK";
				}else if(DATA_SOURCE==1){
					fileName=Title_id+"CommentList.gpx";
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https");
					builder.encodedAuthority("logserver.example");
					builder.path("/sp_app/readxml.php");
					builder.appendQueryParameter("id", Integer.toString(Title_id));
					builder.appendQueryParameter("file", fileName);
					result=HttpClient.getStringFromNetWork(builder.build().toString());
				}else{
					result="";
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("OK")){
				commentList=mDao.getPictureData(Title_id);
			}else if(!result.equals("NOT_NULL")){
				if(result.equals("0")){
					showDialog(SHOW_ERRORDIALOG_FILENOTEXIST);
					commentList=new ArrayList<CommentInfo>();
				}else if(result.equals("")){
					showDialog(SHOW_ERRORDIALOG_NETWORK);
					commentList=new ArrayList<CommentInfo>();
				}else{
					// Server comments are parsed and their images preloaded into the cache in
					// parallel, so later thumbnail binds can often skip the download.
					commentList=CommentListXmlParser.parser(result, Title_id);
					//画像キャッシュ取得関数
					new GetImageCacheAsync(commentList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			//ギャラリー表示処理
			adapter=new CustomAdapter(activity,0,commentList);
			gallery.setAdapter(adapter);
			//マーカーの配列作成
			if(commentList.size()!=0){myMapFragment.createMakerArray(commentList);}
			// On the first load the camera shows all markers and then moves to the route's first
			// point, just once. Later runs, after a reload or recreation, return to the selected
			// comment instead, if Index is set.
			if(GeoList.size()!=0&&startPointFlag==0){
				LatLng latlng=GeoList.get(0);
				if(latlng!=null){
					myMapFragment.showAllMarker();
					myMapFragment.moveMap(false, latlng);
					//スタート地点の取得は一度だけなのでフラグを1に
					startPointFlag=1;
				}
			}else{
				if(commentList.size()!=0&&Index!=-1){
					CommentInfo commentInfo=commentList.get(Index);
					if(commentInfo!=null){
						LatLng latlng=new LatLng(commentInfo.getLat(),commentInfo.getLng());
						myMapFragment.moveMap(true, latlng);
						myMapFragment.getMarker(Index).showInfoWindow();
						gallery.setSelection(Index);
					}
				}
			}
			logMapProgressBar.setVisibility(View.GONE);
		}
	}
	//ギャラリーのアダプタクラス
	class CustomAdapter extends ArrayAdapter<CommentInfo>{
    	
    	/**
    	 * Views of the item being bound. They are overwritten on each getView call before being
    	 * handed to GetBitmapAsync.
    	 */
    	private LayoutInflater mInflater;
    	private ImageView imageview;
    	private TextView textview;
    	private ProgressBar bitmapProgressBar;
    	public CustomAdapter(Context context, int textViewResourceId, List<CommentInfo> objects) {
    		super(context, 0, objects);
    		mInflater =(LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
    	}
    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
    		// Views are recycled, so every call resets size, placeholder image, spinner and tag
    		// for the new item.
    		if(null==convertView){
                convertView = mInflater.inflate(R.layout.gallery_item,null);
    		}
            CommentInfo item = this.getItem(position);
            imageview = (ImageView)convertView.findViewById(R.id.gallery_imageview);
            textview = (TextView)convertView.findViewById(R.id.gallery_textview);
            bitmapProgressBar=(ProgressBar)convertView.findViewById(R.id.gallery_bitmap_progressbar);
            bitmapProgressBar.setVisibility(View.VISIBLE);
            //画面サイズからGallaryを構成するItemの幅を計算
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
            Display disp = wm.getDefaultDisplay();  
            Point size = new Point();  
            disp.getSize(size);
            // Items are square with a side of one seventh of the screen height, e.g. 1920 / 7 =
            // 274 px on a 1080×1920 portrait screen.
            int item_size=size.y/7;
            //テキストサイズをItemの幅に揃える
            textview.getLayoutParams().width=item_size;
            //テキストの背景色を設定
            textview.setBackgroundColor(Color.parseColor("#8b4513"));
            textview.setTextColor(Color.WHITE);
            //読み込み中イメージをImageViewに表示。画像イメージは後スレッドで読み出し
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.load_picture);
            //写真を読み込むImageViewの幅、高さをItemの幅、高さに揃える
            imageview.getLayoutParams().width=item_size;
            imageview.getLayoutParams().height=item_size;
            //読み込み中イメージをImageViewに表示。画像イメージは後スレッドで読み出し
            imageview.setImageBitmap(bitmap);
            // The picture name is kept as the view's tag, so GetBitmapAsync can tell whether the
            // view was rebound to another item before its image arrived.
            imageview.setTag(item.getPic_name());
            textview.setText(item.getComment_title());
            // One task is started per bind, so binding the same item again starts another load.
            mGetBitmapAsync = new GetBitmapAsync(Title_id, item.getPic_name(), imageview, textview,bitmapProgressBar);
            mGetBitmapAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return convertView;
        }
    }
	//非同期タスク（Gallery構成要素のBitmapとIndexTextViewを読み出し）
	class GetBitmapAsync extends AsyncTask<String,Integer,Bitmap>{

		private int mTitle_id;
		private String mThumbnail;
		private ImageView mImageView;
		private TextView mTextView;
		private String mTag;
		int height;
		private ProgressBar mProgressBar;
		public  GetBitmapAsync(int Title_id,String thumbnail,ImageView imageView,TextView textView,ProgressBar progressbar){
			mTitle_id=Title_id;
			mThumbnail=thumbnail;
			mImageView=imageView;
			mTextView=textView;
			mProgressBar=progressbar;
			// Tag and target height are captured at creation, on the main thread, for the later
			// tag check and the sample-size calculation.
			mTag=imageView.getTag().toString();
			height=mImageView.getLayoutParams().height;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			ExifInterface exifInterface;
			Bitmap bitmap=null;
			if(DATA_SOURCE==0){
				// For the local source the photo is looked up by picture name under the storage
				// root, the app folder and the route id.
				final String thumbnailPath=StorageCheck.getStoragePaths(activity).get(0)+"/"+getString(R.string.folder_name)+"/"+Title_id+"/"+mThumbnail;
				File existFile=new File(thumbnailPath);
				//高さからサムネイルサイズを推定サンプリング倍率を変更する手法
				if(existFile.exists()){
					try {
						exifInterface = new ExifInterface(thumbnailPath);
					} catch (IOException e) {
						exifInterface = null;
					}
					// サムネイルさえあれば…
					byte[] thumb = exifInterface != null ? exifInterface.getThumbnail() : null;
					Bitmap decodeFile;
					if(thumb != null){
						//サムネイルをもとにbitmapを作成
						decodeFile=BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
					}else{
						BitmapFactory.Options option=new BitmapFactory.Options();
						//画像ファイルの詳細を取得
						option.inJustDecodeBounds=true;
						BitmapFactory.decodeFile(thumbnailPath, option);
						//オリジナル画像Scale
						int outWidth=option.outWidth;
						int outHeight=option.outHeight;
						int SCALE=Math.min(outWidth/height, outHeight/height);
						option.inJustDecodeBounds=false;
						option.inSampleSize=SCALE;
						decodeFile=BitmapFactory.decodeFile(thumbnailPath, option);
						if(decodeFile==null){
							decodeFile=BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_picture);
						}
					}
					//写真の向きを補正
					int orientation=CommentList.getOrientation(thumbnailPath);
					int bmpWidth=decodeFile.getWidth();
					int bmpHeight=decodeFile.getHeight();
					//回転中心座標を入れるためのmatrixクラス
					Matrix matrix=new Matrix();
					//postRotateで回転率をセット
					matrix.postRotate(orientation);
					//回転中心座標と大きさ、回転率セットしてbitmap生成
					bitmap=Bitmap.createBitmap(decodeFile,0,0,bmpWidth,bmpHeight,matrix,true);
				}else{
					Resources res=activity.getResources();
					bitmap=BitmapFactory.decodeResource(res, R.drawable.no_picture);
				}	
			}else if(DATA_SOURCE==1){
				// For the server source the cache key is "<route id>.<picture name>", the same key
				// GetImageCacheAsync fills, so preloaded images are found here.
				bitmap=ImageCacheLogMapView.getImage(Integer.toString(mTitle_id)+"."+mThumbnail);
				if(bitmap==null){
					bitmap=HttpGetImage.getImage(mTitle_id,mThumbnail,1);
 					if(bitmap==null){
 						Resources res=activity.getResources();
 						bitmap=BitmapFactory.decodeResource(res, R.drawable.no_picture);
 					}else{
 						// Only successful downloads are cached, so a failed one is tried again on
 						// the next bind.
 						ImageCacheLogMapView.setImage(Integer.toString(mTitle_id)+"."+mThumbnail, bitmap);
 					}
				}
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			//タグが更新されていたらBitmap表示中止
			if(mTag.equals(mImageView.getTag().toString())){
				mProgressBar.setVisibility(View.GONE);
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
	//指定されてた画像をプリロードさせるための非同期⇨Cacheに保存
		class GetImageCacheAsync extends AsyncTask<String,Integer,Bitmap>{
			private ArrayList<CommentInfo> mCommentList=null;
			public  GetImageCacheAsync(ArrayList<CommentInfo> CommentList){
				mCommentList=CommentList;
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap=null;
				// Downloads each comment's image in turn and stores it under the key
				// GetBitmapAsync reads; failed downloads are skipped. The returned bitmap is only
				// the last one, and onPostExecute does nothing with it.
				for(int i=0;i<mCommentList.size();i++){
					int Title_id=mCommentList.get(i).getTitle_ID();
					String pic_name=mCommentList.get(i).getPic_name();
					bitmap=HttpGetImage.getImage(Title_id,pic_name,1);
					if(bitmap!=null){
						ImageCacheLogMapView.setImage(Integer.toString(Title_id)+"."+pic_name, bitmap);
					}
				}
				return bitmap;
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
			}
		}
	//総走行距離の計算
		private void calcDistance(ArrayList<LatLng> GeoList){
			float distance=0;
			float[] results=new float[3];
			int size=GeoList.size();
			int i;
			// Sums the distances in metres between consecutive points. Fewer than two points give
			// 0.
			for(i=1;size>i;i++){
				LatLng now=GeoList.get(i);
				LatLng before=GeoList.get(i-1);
				//２点間距離
				Location.distanceBetween(before.latitude,before.longitude, now.latitude, now.longitude, results);
				//単位はメートルなので、キロに変換
				distance=distance+results[0];
			}
			//小数点以下が長くなるので、小数点以下１桁に丸める
			String distanceStr=getString(R.string.logmap_distance)+String.format("%.1f", distance/1000)+"km";
			// The sum is shown in kilometres with one decimal, e.g. 1234.5 m gives "1.2km".
			// String.format uses the default locale, so the separator may be a comma.
			distanceText.setText(distanceStr);
		}
		private AdSize getAdSize(){
			// Determine the screen width (less decorations) to use for the ad width.
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			float widthPixels = outMetrics.widthPixels;
			float density = outMetrics.density;
			// Banner width in density-independent units, e.g. 1080 px at density 2.625 gives 411.
			int adWidth = (int) (widthPixels / density);
			// Get adaptive ad size and return for setting on the ad view.
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		}
		MyMapFragmentCallback callback = new MyMapFragmentCallback() {

	        @Override
	        public void onMapLoaded(){

	        }

	        @Override
	        public void onMapReady() {
	            // Reapplies the stored map type. It then starts the route load unless both lists
	            // are still held.
	            myMapFragment.setMapType(MAP_TYPE);
	            //ポリラインとマーカーの描画（回転復帰後は行わない）
	    		if(commentList==null||GeoList==null){
	    			mDrawPolyline=new DrawPolyline();
	    			mDrawPolyline.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	    		}
	        }

	        @Override
	        public void onMapLongClick(LatLng point){
	            // A long press cycles normal → hybrid → terrain → normal. Any other type is left
	            // unchanged.
	            switch (MAP_TYPE){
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
	        public void onMapClick(LatLng point){

	        }

	        @Override
	        public void onInfoWindowClick(Marker marker){
				// The marker snippet is read as the comment's index in commentList, so markers
				// must carry that number. Opening the comment screen then works like a gallery
				// long press.
				Index=Integer.parseInt(marker.getSnippet());
				Intent intent= new Intent(activity,CommentList.class);
				intent.putExtra("Title_id", Title_id);
				intent.putExtra("Index", Index);
				activity.startActivityForResult(intent, COMMENT_CODE);
	        }

	        @Override
	        public boolean onMarkerClick(Marker marker){
				// Keeps the gallery in step with the tapped marker. Returning false lets the map
				// run its default marker handling: it centres on the marker and shows its info
				// window.
				Index=Integer.parseInt(marker.getSnippet());
				gallery.setSelection(Index);
	            return false;
	        }
	    };
	
	@Override
    protected Dialog onCreateDialog(int id) {
    	// showDialog calls this once per id and reuses the dialog afterwards. Only the two error
    	// ids build a dialog; any other id gives null.
    	return createDialog(id);
    }
	private Dialog createDialog(int id) {
		//アラートダイアログビルダー取得
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		//ダイアログに表示するメッセージ設定
		switch(id){
			//ネットワークエラーだった時のダイアログ
			case SHOW_ERRORDIALOG_NETWORK:
				builder = showErrorDialog(activity,getString(R.string.commentlist_networkerror_message));
				break;
				//ダイアログに表示する内容の切り替え
			case SHOW_ERRORDIALOG_FILENOTEXIST:
				builder = showErrorDialog(activity,getString(R.string.commentlist_filenotexisterror_message));
				break;
			default:
				return null;
			}
		return builder.create();
	}
	private AlertDialog.Builder showErrorDialog(Context con,String str){
		//アラートダイアログビルダー取得
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		//ダイアログ タイトルの設定
		builder.setTitle(R.string.tabilist_errordialog_title);
		//ダイアログメッセージ設定
		builder.setMessage(str);
		//OKボタン
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			//クリック時のアクション
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// OK finishes the activity, so either load error ends the map screen.
				activity.finish();
			}
		});
		return builder;
	}
}
