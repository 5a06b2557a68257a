/*
 * Builds the app's start screen. It checks Google Play services, starts the Mobile Ads SDK, and
 * makes sure the app's storage folder exists, asking for write-storage permission first on Android
 * 6.0 and later. It then shows one randomly picked travel record from Dao with its title, date and
 * a square thumbnail. The thumbnail is read from the record's folder, downsampled to about screen
 * size, rotated when landscape-shaped and center-cropped by imageTrim. Numbered dialogs are built
 * on demand through showDialog, onCreateDialog and createDialog, and the click handlers open the
 * map, the record lists or help pages.
 */
package t.hirata.tabilog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.text.SimpleDateFormat;

public class MyTravelRecord extends Activity{
	
	/**
	 * Record shown on screen; it stays null when the Dao returns none, and then the title, date
	 * and image views keep their layout defaults.
	 */
	private TitleTbInfo titleTbInfo = null;
	
	/**
	 * Created in onCreate and closed in onDestroy only under the flag conditions checked there.
	 */
	private Dao mDao = null;
	
	private Activity activity = this;
	
	private LinearLayout logLayout = null;
	private ImageButton imageButton = null;
	private TextView nameText = null;
	private TextView titleText = null;
	private TextView dateText = null;
	
	/**
	 * Ids passed to showDialog and turned into dialogs by createDialog.
	 */
	private final int SHOW_HOWTODIALOG = 0;
	private final int SHOW_NEWDIALOG = 2;
	private final int SHOW_STORAGEDIALOG = 3;
	
	/**
	 * Request code sent with requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private final int STORAGE_PARMISSION_CODE = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_tabilog);
		
		//Google Play Serviceのチェック
		checkGooglePlayService();
		
		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		//ストレージがユーザーによって認証されているかチェック
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
			// If the permission is missing, folder creation waits for onRequestPermissionsResult,
			// while the rest of onCreate carries on at once.
			if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				showPermissionDialog(STORAGE_PARMISSION_CODE);
			}else{
				//フォルダの作成
				directoryCreate();
			}
		}else{
			//フォルダの作成
			directoryCreate();
		}
		
		
		
		logLayout = (LinearLayout)findViewById(R.id.activitytabilog_log_layout);
		logLayout.setBackgroundColor(Color.WHITE);
		
		imageButton = (ImageButton)findViewById(R.id.activitytabilog_imagebutton);
		
		nameText = (TextView)findViewById(R.id.name);
		nameText.setTextColor(Color.WHITE);
		
		titleText = (TextView)findViewById(R.id.activitytabilog_title);
		titleText.setBackgroundColor(Color.parseColor("#8b4513"));
		titleText.setTextColor(Color.WHITE);
		
		dateText = (TextView)findViewById(R.id.activitytabilog_date);
		dateText.setBackgroundColor(Color.WHITE);
		
		//画面サイズの取得
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Screen size in pixels, used to work out the sample size and to make the image button a
		// displayWidth-wide square.
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		mDao = new Dao(this);
		
		titleTbInfo = mDao.getTitleTbInfoRandom();
		
		if(titleTbInfo != null){
			titleText.setText(titleTbInfo.getTitle());
		
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
			String date = simpleDateFormat.format(titleTbInfo.getDate());
			dateText.setText(date);
			
			// The path is the first storage path from StorageCheck, then the folder_name string,
			// the record id and the thumbnail file name, each joined by a slash.
			String filePath = StorageCheck.getStoragePaths(activity).get(0) + "/"
			+ getString(R.string.folder_name)
			+ "/" + titleTbInfo.getId() + "/"
			+ titleTbInfo.getThumbnail();
			File photoFile = new File(filePath);
			
			Bitmap bm = null;
			
			// With an empty thumbnail name the path would end at the record's folder, which can
			// exist, so a non-empty name is required as well before decoding.
			if(photoFile.exists() && titleTbInfo.getThumbnail().length() != 0){
				//BitmapFactory.Optionsのインスタンスを生成
				BitmapFactory.Options options = new BitmapFactory.Options();
				//inJustDecodeBounds = trueに設定（BitmapFactory.decodeFileをした場合に画像サイズのみ取得する）
				options.inJustDecodeBounds = true;
				//Bitmapデータを取得
				BitmapFactory.decodeFile(filePath, options);
				//画像の幅と高さを取得
				int width = options.outWidth;
				int height = options.outHeight;
				//幅・高さを2で割っていった際にもぎりぎり画面サイズ以上を保てる縮尺を取得
				int scale = Math.max(width/displayWidth, height/displayHeight);
				//inJustDecodeBounds = falseに戻す（画像の読み込みに戻す）
				options.inJustDecodeBounds = false;
				//画像の縮尺をセット
				options.inSampleSize = scale;
				//上記のオプションに従って画像を読み込む
				bm = BitmapFactory.decodeFile(filePath, options);
				// decodeFile returns null when the file cannot be decoded, so the bundled no_image
				// picture is used instead, and the code below never works on null.
				if(bm == null){
					bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image);
				}
				
				int bmWidth = bm.getWidth();
				int bmHeight = bm.getHeight();
				
				// The button is made a screen-wide square to match the square bitmap that
				// imageTrim produces.
				imageButton.getLayoutParams().width = displayWidth;
				imageButton.getLayoutParams().height = displayWidth;
				
				// Only bitmaps that are not taller than wide are rotated, by the angle
				// CommentList.getOrientation returns for the file; a portrait-shaped bitmap is
				// used as decoded.
				if(bmHeight <= bmWidth){
					int rotation = CommentList.getOrientation(filePath);
					
					Matrix matrix = new Matrix();
					matrix.postRotate(rotation);
					// 画像回転
					bm = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
				}
				
				bm = imageTrim(bm);
			}else{
				bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image);
				
				imageButton.getLayoutParams().width = displayWidth;
				imageButton.getLayoutParams().height = displayWidth;
			}
			
			imageButton.setBackgroundDrawable(new BitmapDrawable(bm));
		}
		
		versionCheck();
	}
	
	@Override
	protected void onDestroy() {
		// The shared Dao is closed only when both MyGpsServise.GPS_SERVICE_FLAG and
		// UploadService.UPLOADSERVICE_FLAG are 0; otherwise it is left open.
		if (MyGpsServise.GPS_SERVICE_FLAG == 0) {
			if (UploadService.UPLOADSERVICE_FLAG == 0) {
				mDao.close();
			}
		}

		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return createDialog(id);
	}
	
	// ダイアログ作成
	private Dialog createDialog(int dialog_id) {
		// Unknown ids fall through to null, so showDialog gets no dialog for them.
		switch (dialog_id){
			case SHOW_HOWTODIALOG:
				return showHowtoDialog(activity).create();
			case SHOW_NEWDIALOG:
				return showNewDialog(activity).create();
			case SHOW_STORAGEDIALOG:
				return showStorageDialog(activity).create();
		}		
		return null;
	}
	
	// 使い方ダイアログ
	private AlertDialog.Builder showHowtoDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
			// ダイアログ タイトル
			builder.setTitle(R.string.activitytabilog_howtodialog_title);
		
		// ダイアルグ List
		final CharSequence what_write[] = {
				context.getResources().getString(R.string.activitytabilog_howtodialog_item3),
				context.getResources().getString(R.string.activitytabilog_howtodialog_item4),
				context.getResources().getString(R.string.activitytabilog_howtodialog_item5),
				context.getResources().getString(R.string.activitytabilog_howtodialog_item6)
				};
		
		// which is the index into what_write: 0 opens Agreement, 1 the manual page, 2
		// BackUpActivity and 3 the privacy page, matching the order of the four strings.
		builder.setItems(what_write, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch(which){
					case 0:
						//利用規約
						Intent intent_agree = new Intent(activity, Agreement.class);
						startActivity(intent_agree);
						
						break;
					case 1:
						//使用方法
						Uri.Builder builder = new Uri.Builder();
						builder.scheme("https");
						builder.encodedAuthority("app-server.example");
						builder.path(getString(R.string.manual_url));
						Uri uri = builder.build();
						Intent intent_tabilog = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent_tabilog);
						
						break;
					case 2:
						//バックアップ
						Intent intent_backup = new Intent(activity, BackUpActivity.class);
						startActivity(intent_backup);
						
						break;
						
					case 3:
						//プライバシーポリシー
						Uri.Builder builder_privacy = new Uri.Builder();
						builder_privacy.scheme("https");
						builder_privacy.encodedAuthority("app-server.example");
						builder_privacy.path(getString(R.string.privacy_url));
						Uri uri_pri = builder_privacy.build();
						Intent intent_pri = new Intent(Intent.ACTION_VIEW, uri_pri);
						startActivity(intent_pri);
						break;
				}
			}
		});
		return builder;
	}
	
	// 新機能ダイアログ
	private AlertDialog.Builder showNewDialog(Context context) {
		// Fixed text built here rather than taken from string resources, with an OK button that
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("ver2.6.1の新機能");
		builder.setMessage("旅行記に投稿した自分のコメントを削除できる機能を追加しました。");
		builder.setNegativeButton("OK", null);
		return builder;
	}
	
	
	
	
	public void onClickToMap(View view){
		Intent intent = new Intent(this, MyMapView.class);
		startActivity(intent);
	}
	
	public void onClickToList(View view){
		//DATA_SOURCE：0
		Intent intent = new Intent(this, TabiList.class);
		// Opens TabiList with DATA_SOURCE 0; onClickToOthersList opens the same screen with 1.
		intent.putExtra("DATA_SOURCE", 0);
		startActivity(intent);
	}
	
	public void onClickToOthersList(View view){
		//DATA_SOURCE：1
		Intent intent = new Intent(this, TabiList.class);
		intent.putExtra("DATA_SOURCE", 1);
		startActivity(intent);
	}
	
	public void howTo(View view){
		//「usage」文字のリスナー
		showDialog(SHOW_HOWTODIALOG);
	}
	
	/**
	 * The error dialog is shown only when the status is not SUCCESS, and -1 is the request code it
	 * is given.
	 */
	private void checkGooglePlayService(){
        //GooglePlayServiceがインストール済みか、有効かチェック
        int checkResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        //インストールされてない、もしくは無効の場合
        if(checkResult != ConnectionResult.SUCCESS){
            //エラーダイアログの表示
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(checkResult, this, -1);
            dialog.show();
        }
    }
	
	/**
	 * Center-crops the bitmap to a square whose side is its shorter edge.
	 */
	private Bitmap imageTrim(Bitmap bmp) {
        //画像トリミング

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        int trimSize;
        int left;
        int top;

        if(bmpWidth > bmpHeight){
            trimSize = bmpHeight;
            // E.g. 400x300 gives trimSize 300, left (400-300)/2 = 50 and top 0; 300x400 gives left
            // 0 and top 50.
            left = (bmpWidth - bmpHeight) /2;
            top = 0;
            
        }else{
            trimSize = bmpWidth;
            left = 0;
            top = (bmpHeight - bmpWidth) /2;
            
        }
        
        Matrix matrix = new Matrix();
        
        // An identity matrix, so this call only crops and neither scales nor rotates.
        bmp = Bitmap.createBitmap(bmp, left, top, trimSize, trimSize, matrix,
                true);
        return bmp;
    }
	
	private void versionCheck(){
		SharedPreferences sharedPreferences = getSharedPreferences("version", Activity.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	// Holds the version code saved on the previous launch, or 0 on the first launch, because
    	// the installed code overwrites it just below.
    	int vReservation = sharedPreferences.getInt("VersionCode", 0);
    	try {
    		PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
    		editor.putInt("VersionCode", packageInfo.versionCode);
    		// commit writes synchronously, so the new code is stored before the comparison runs.
    		editor.commit();
    		
    		if(vReservation != 0){
    			if(vReservation < packageInfo.versionCode){
    				
    			}
    		}
    		
    	} catch (PackageManager.NameNotFoundException e) {
    		//パッケージ名が不正
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tabilog, menu);
		return true;
	}
	
	/**
	 * mkdir creates only the last level, so the storage path from StorageCheck must already exist;
	 * an existing folder is left as is, and a failed mkdir shows the storage error dialog.
	 */
	private void directoryCreate() {
    	//ディレクトリの作成
          
    	String path = StorageCheck.getStoragePaths(activity).get(0);
           
    	//ファイルクラスを作成
    	File file = new File(path, getString(R.string.folder_name));
    	//ディレクトリが存在しない場合
    	if(!file.exists()){
    		//ディレクトリを作成
	  		boolean check = file.mkdir();
	  		//エラーしてる場合
	  		if(!check){
	  			showDialog(SHOW_STORAGEDIALOG);
	  		}
    	}
    }
	
	private void showPermissionDialog(int requestCode){
    	//SDカードのアクセスをユーザーによって認証する
    	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
			case STORAGE_PARMISSION_CODE:
				//認証が認められた、もしくは既に認証済みの場合
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					//フォルダの作成
					directoryCreate();
				}else{
					showDialog(SHOW_STORAGEDIALOG);
				}
		}
	}
	
	/**
	 * Error dialog whose title and message come from string resources, with an OK button that only
	 * closes it.
	 */
	private AlertDialog.Builder showStorageDialog(Context context) {
		//変数
		String title = getString(R.string.error);
		String message = getString(R.string.mkdir_error);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// ダイアログ 内容代入
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("OK", null);
		
		return builder;
	}
	
}
