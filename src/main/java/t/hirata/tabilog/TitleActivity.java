/*
 * Runs the screen that creates or edits one title record: a title text, a type spinner position,
 * an area text and a thumbnail picture file name. onCreate reads the Flag and Title_id extras,
 * prefills the form from Dao when editing, and fills a Gallery of the title's pictures through
 * CustomAdapter, whose getView starts a GetBitmapAsync per item. Tapping a gallery item stores its
 * picture name in thumbnailFile and draws it with setImage, and the saved instance state and
 * doSave read that same field. doSave writes everything through Dao and returns it, with Index, in
 * the result intent before finishing.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TitleActivity extends Activity {
	/**
	 * Alias of this activity, so the inner adapter and task classes can reach the activity's
	 * Context and resources.
	 */
	private Activity activity = this;
	private Gallery mGallery;
	private Dao mDao;
	private TitleTbInfo titleTbInfo = null;
	/**
	 * Stays -1 unless the caller passes a Title_id; at -1 the gallery is never filled, and the id
	 * also names the picture folder used in every image path.
	 */
	private int Title_id = -1;
	private int Flag = 0;
	/**
	 * Only read from the intent when an existing record is loaded, so a new title returns -1 to
	 * the caller.
	 */
	private int Index = -1;
	private LinearLayout titleLayout = null;
	private LinearLayout typeLayout = null;
	private LinearLayout areaLayout = null;
	private LinearLayout thumbnailLayout = null;
	private TextView titleText = null;
	private TextView typeText = null;
	private TextView areaText = null;
	private TextView thumbnailMessage = null;
	private EditText titleEdit = null;
	private Spinner typeSpinner = null;
	private EditText areaEdit = null;
	private ImageView thumbnailImage = null;
	/**
	 * Empty string means no thumbnail chosen; every caller checks for it before calling setImage.
	 */
	private String thumbnailFile = "";
	private CustomAdapter adapter = null;
	private ArrayList<CommentInfo> commentList = null;
	private GetBitmapAsync mGetBitmapAsync = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.title_activity);
		
		//それぞれの背景色を変更。
		titleLayout = (LinearLayout) findViewById(R.id.titleactivity_title_layout);
		titleLayout.setBackgroundColor(Color.WHITE);
		titleText = (TextView) findViewById(R.id.titleactivity_title_text);
		titleText.setBackgroundColor(Color.parseColor("#8b4513"));
		titleText.setTextColor(Color.WHITE);
		
		typeLayout = (LinearLayout) findViewById(R.id.titleactivity_type_layout);
		typeLayout.setBackgroundColor(Color.WHITE);
		typeText = (TextView) findViewById(R.id.titleactivity_type_text);
		typeText.setBackgroundColor(Color.parseColor("#8b4513"));
		typeText.setTextColor(Color.WHITE);
		
		areaLayout = (LinearLayout) findViewById(R.id.titleactivity_area_layout);
		areaLayout.setBackgroundColor(Color.WHITE);
		areaText = (TextView) findViewById(R.id.titleactivity_area_text);
		areaText.setBackgroundColor(Color.parseColor("#8b4513"));
		areaText.setTextColor(Color.WHITE);
		
		thumbnailLayout = (LinearLayout) findViewById(R.id.titleactivity_picname_layout);
		thumbnailLayout.setBackgroundColor(Color.WHITE);
		thumbnailMessage = (TextView) findViewById(R.id.titleactivity_picname_text);
		thumbnailMessage.setBackgroundColor(Color.parseColor("#8b4513"));
		thumbnailMessage.setTextColor(Color.WHITE);
		
		//ID設定
		titleEdit = (EditText) findViewById(R.id.titleactivity_title_edit);
		typeSpinner = (Spinner) findViewById(R.id.titleactivity_type_spinner);
		areaEdit = (EditText) findViewById(R.id.titleactivity_area_edit);
		thumbnailImage = (ImageView) findViewById(R.id.titleactivity_picname_image);
		setImage("", thumbnailImage);

		mGallery = (Gallery) findViewById(R.id.titleactivity_picname_gallery);
		mGallery.setBackgroundColor(Color.WHITE);
		mGallery.setSpacing(10);
		mGallery.setOnItemClickListener(new Gallery.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (commentList != null) {
					// Entries with id -1 are the placeholder added when the title has no pictures,
					// so tapping them changes nothing.
					if (commentList.get(position).getID() != -1) {
						thumbnailFile = commentList.get(position).getPic_name();
						if (!thumbnailFile.equals("")) {
							setImage(thumbnailFile, thumbnailImage);
						}
					}
				}
			}});
		
		//Dao作成
		mDao = new Dao(this);
	
		//受け取り
		Bundle extras = getIntent().getExtras();
	    // getExtras() is used without a null check, so the starting intent must carry extras.
	    Flag = extras.getInt("Flag");
	    Title_id = extras.getInt("Title_id");
	    // Flag 1 means edit mode: the form is prefilled from the stored record, and if Dao finds
	    // no record the form stays blank.
	    if (Flag == 1) {
	    	titleTbInfo = mDao.getTitleTbInfo(Title_id);
	    	if (titleTbInfo != null) {
		    	Index = extras.getInt("Index");
		    	//編集エリア表示
		    	titleEdit.setText(titleTbInfo.getTitle());
		    	typeSpinner.setSelection(titleTbInfo.getType());
		    	areaEdit.setText(titleTbInfo.getArea());
		    	thumbnailFile = titleTbInfo.getThumbnail();
		    	if (!thumbnailFile.equals("")) {
		    		setImage(thumbnailFile, thumbnailImage);
		    	}
	    	}
	    }
	    //ギャラリーにビュー表示
	    if (Title_id != -1) {
	    	commentList = mDao.getPictureData(Title_id);
	    	if (commentList.size() != 0) {
	    		adapter = new CustomAdapter(activity,0,commentList);
	    		mGallery.setAdapter(adapter);
	    	} else {
	    		// When the title has no pictures, a single placeholder entry with id -1 and an
	    		// empty picture name is added so the gallery still shows one item.
	    		commentList.add(new CommentInfo(-1, 0, 0L, 0.0, 0.0, "", "", "null"));
	    		adapter = new CustomAdapter(activity,0,commentList);
	    		mGallery.setAdapter(adapter);
	    	}
	    }
	}
	
	@Override  
    protected void onSaveInstanceState(Bundle outState){
		outState.putString("title", titleEdit.getText().toString());
		outState.putInt("type", typeSpinner.getSelectedItemPosition());
		outState.putString("area", areaEdit.getText().toString());
		outState.putString("thumbnail", thumbnailFile);
        super.onSaveInstanceState(outState); 
    } 

    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState){ 
    	// onRestoreInstanceState runs after onCreate, so these saved values overwrite anything
    	// onCreate loaded from Dao.
    	titleEdit.setText(savedInstanceState.getString("title"));
    	typeSpinner.setSelection(savedInstanceState.getInt("type"));
    	areaEdit.setText(savedInstanceState.getString("area"));
    	thumbnailFile = savedInstanceState.getString("thumbnail");
    	// If no thumbnail was saved, the image keeps whatever onCreate drew.
    	if (!thumbnailFile.equals("")) {
    		setImage(savedInstanceState.getString("thumbnail"), thumbnailImage);
    	}
        super.onRestoreInstanceState(savedInstanceState); 
    }
    
    public void doSave(View v){ 	
    	String Title = titleEdit.getText().toString();
    	int Type = typeSpinner.getSelectedItemPosition();
    	String Area = areaEdit.getText().toString();
    	String thumbnail = thumbnailFile;
    	// The boolean from Dao.setTitle goes back under the "Flag" key, unlike the int "Flag" this
    	// activity receives.
    	boolean saved = mDao.setTitle(Title_id, Title, Type, Area, thumbnail);

    	//インテント作成とデータ格納	
    	Intent intent = new Intent();
    	intent.putExtra("Flag",saved);
    	intent.putExtra("Title", Title);
    	intent.putExtra("Type", Type);
    	intent.putExtra("Area", Area);
    	intent.putExtra("Thumbnail", thumbnail);
    	// Index is passed back so the caller can tell which entry of its own list to update.
    	intent.putExtra("Index", Index);
    	setResult(RESULT_OK, intent);
    	finish();
    }
    
    /**
     * Draws filename from the title's picture folder into view, preferring the EXIF embedded
     * thumbnail over a subsampled decode of the full file, rotating it by the EXIF orientation and
     * sizing the view to a sixth of the display height. A missing file gets the no_picture
     * drawable instead.
     */
    private void setImage(String filename, ImageView view) {
    	String path = StorageCheck.getStoragePaths(activity).get(0) + "/" + getString(R.string.folder_name) + "/" + Title_id + "/" + filename;
    	File f = new File(path);
    	Bitmap bmp = null;  //ビットマップ。
		ExifInterface exifInterface = null;  //Exifからオリエンテーションを取得。
		byte[] thumbnail = null;  //Exifからサムネイル用の文字列を取得。
		Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Target box is a sixth of each display side, e.g. a 1080x1920 display gives 180x320.
        int dispWidth = disp.getWidth()/6;
        int dispHeight = disp.getHeight()/6;
		if (f.exists()) {
			try {
				exifInterface = new ExifInterface(path);
            } catch (IOException e) {

            }
            // If ExifInterface could not be created, its IOException is swallowed and this falls
            // through to decoding the file itself.
            thumbnail = exifInterface != null ? exifInterface.getThumbnail() : null;
            if (thumbnail != null) {
            	bmp = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            } else {
		       	BitmapFactory.Options opt = new BitmapFactory.Options();
	    		opt.inJustDecodeBounds = true;  //画像自体を読み込まず、画像のサイズを取得。
	    		BitmapFactory.decodeFile(path, opt);
	    		int outWidth = opt.outWidth;
	    		int outHeight = opt.outHeight;
	      	    // Picks the larger shrink ratio so both sides fit the target box; e.g. a 4000x3000
	      	    // photo against 180x320 gives max(22, 9) = 22.
	      	    int sampling = Math.max(outWidth / dispWidth, outHeight / dispHeight);
				opt.inJustDecodeBounds = false;  //画像を読み込む。
				opt.inSampleSize = sampling;  //画像を縮小して取得。
    			bmp = BitmapFactory.decodeFile(path, opt);
    			// An unreadable file falls back to the no_picture drawable, so bmp is not null
    			// before it is measured below.
    			if (bmp == null) {
    				bmp = BitmapFactory.decodeResource(activity.getResources(),R.drawable.no_picture);
    			}
            }
			//写真の縦横比（orientation）から写真の向きを変更。
			int orientation = CommentList.getOrientation(path);
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
			// View height is fixed at dispHeight and width keeps the aspect ratio; e.g. a 400x300
			// bitmap with dispHeight 320 gives width 400*320/300 = 426, or 300*320/400 = 240 when
			// rotated by 90.
			if (orientation == 0 || orientation == 180) {
		   		view.getLayoutParams().width = (width * dispHeight)/ height;
		   		view.getLayoutParams().height = dispHeight;
	   		} else {
	   			view.getLayoutParams().width = (height * dispHeight)/ width;
		   		view.getLayoutParams().height = dispHeight;
		   		}
		} else {
        	// With no file, the placeholder gets a 7:5 box, e.g. 448x320 for dispHeight 320.
        	bmp = BitmapFactory.decodeResource(activity.getResources(),R.drawable.no_picture);
           	view.getLayoutParams().width = dispHeight * 7 / 5;
           	view.getLayoutParams().height = dispHeight;
        }
		view.setImageBitmap(bmp);
    }
	
    /**
     * Background version of setImage's decode and rotate steps for gallery items; it sets no view
     * size and hands the bitmap to the ImageView on the UI thread.
     */
    class GetBitmapAsync extends AsyncTask <String, Integer, Bitmap> {
    	private String mFilePath;
    	private ImageView mImageView;
    	private String mTag;
    
    	public GetBitmapAsync(String mFilePath, ImageView mImageView) {
    		this.mFilePath = mFilePath;
    		this.mImageView = mImageView;
    		// The tag is captured now so onPostExecute can tell whether the view was reused for
    		// another picture while decoding ran.
    		mTag = mImageView.getTag().toString();
    	}

        @Override
        protected Bitmap doInBackground(String... param) {      
        	Bitmap rBitmap = null;
        	ExifInterface exifInterface = null;
        	byte[] thumbnail = null;
        	File f = new File(mFilePath);
        	Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int dispWidth = disp.getWidth()/6;
            int dispHeight = disp.getHeight()/6;
            // Same flow as setImage: EXIF thumbnail first, else a subsampled decode with the
            // no_picture fallback, then rotation by EXIF orientation.
            if (f.exists()) {
    			try {
    				exifInterface = new ExifInterface(mFilePath);
                } catch (IOException e) {

                }
                thumbnail = exifInterface != null ? exifInterface.getThumbnail() : null;
                if (thumbnail != null) {
                	rBitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
                } else {
    		       	BitmapFactory.Options opt = new BitmapFactory.Options();
    	    		opt.inJustDecodeBounds = true;  //画像自体を読み込まず、画像のサイズを取得。
    	    		BitmapFactory.decodeFile(mFilePath, opt);
    	    		int outWidth = opt.outWidth;
    	    		int outHeight = opt.outHeight;
    	      	    int sampling = Math.max(outWidth / dispWidth, outHeight / dispHeight);
    				opt.inJustDecodeBounds = false;  //画像を読み込む。
    				opt.inSampleSize = sampling;  //画像を縮小して取得。
    				rBitmap = BitmapFactory.decodeFile(mFilePath, opt);
    				if (rBitmap == null) {
    					rBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.no_picture);
    				}
                }
    			//写真の縦横比（orientation）から写真の向きを変更。
    			int orientation = CommentList.getOrientation(mFilePath);
    			int width = rBitmap.getWidth();
    			int height = rBitmap.getHeight();
    			Matrix matrix = new Matrix();
    			matrix.postRotate(orientation);
    			rBitmap = Bitmap.createBitmap(rBitmap, 0, 0, width, height, matrix, true);

    		} else {
            	rBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.no_picture);
             }
                
			return rBitmap;
    }         
         @Override
         protected void onPostExecute(Bitmap result) {
        	 super.onPostExecute(result);
        	 // わずかに遅れてImageViewにBitmapをセットするため、Tagを比較し、異なれば画像が変わっているため

        	 if (mTag.equals(mImageView.getTag().toString())) {
                 mImageView.setImageBitmap(result);
        		 }
         }
     }
    
    /**
     * Gallery adapter that reuses item views, sets a caption and a square image slot, and loads
     * each picture off the UI thread.
     */
    class CustomAdapter extends ArrayAdapter<CommentInfo> {
        private LayoutInflater mInflater;
        public CustomAdapter(Context context, int viewId, List<CommentInfo> list) {
            super(context,0, list);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            if (convertView == null){
            	// Only inflates when no recycled view is offered, so every view setting below is
            	// reapplied each time to overwrite the previous item.
            	convertView = mInflater.inflate(R.layout.gallery_item, null);
            }
            CommentInfo item = getItem(position);
            
            Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	// Each item is a square a quarter of the display width, e.g. 270 pixels on a 1080-wide
        	// display.
        	int itemSize = disp.getWidth()/4;
        	
            ImageView mImageView = (ImageView) convertView.findViewById(R.id.gallery_imageview) ;
            TextView mTextView = (TextView) convertView.findViewById(R.id.gallery_textview) ; 
            
            mTextView.setBackgroundColor(Color.parseColor("#8b4513"));
            mTextView.setTextColor(Color.WHITE);
            mTextView.setText(item.getComment_title()) ;
            mTextView.getLayoutParams().width = itemSize;  //つくったviewからアイテムの幅を指定したビューを作成
            // The picture name is the tag that GetBitmapAsync compares later to drop results meant
            // for an earlier item.
            mImageView.setTag( item.getPic_name() );
            mImageView.getLayoutParams().width = itemSize;  //つくったviewからアイテムの幅と高さを指定したビューを作成
            mImageView.getLayoutParams().height = itemSize;
            String path = StorageCheck.getStoragePaths(activity).get(0) + "/" + getString(R.string.folder_name) + "/" + Title_id + "/" + item.getPic_name();
            // A new task is started on every getView call and runs in parallel on the thread pool;
            // the field only keeps the latest one.
            mGetBitmapAsync = new GetBitmapAsync(path, mImageView);
    	    mGetBitmapAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            return(convertView);
        }
    }
	
}
