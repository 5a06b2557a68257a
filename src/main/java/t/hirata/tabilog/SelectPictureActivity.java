/*
 * Shows the comments passed in the launching intent as a list of rows, each with its photo, and
 * lets the user check up to SELECT_LIMIT rows. When the user confirms, it starts UploadService
 * with the checked comments and closes. Selection state lives in ChkCommentList, which is parallel
 * by index to commentList, and counter is recounted from its flags after every change and shown in
 * countText. onCreate reads the extras and finds the views, onRestoreInstanceState may restore
 * ChkCommentList, and onResume builds the list only when it is still null, so selections survive
 * rotation. Each row's picture is loaded off the UI thread by GetBitmapAsync.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectPictureActivity extends Activity {
	
	/**
	 * Maximum number of checked rows. It is checked only when an unchecked row is clicked, and the
	 * pre-checked thumbnail row counts toward it.
	 */
	protected static final int SELECT_LIMIT = 30;
	
	/**
	 * Reference to this activity, used as the Context by the inner adapter, the async task and the
	 * dialog listeners.
	 */
	private Activity activity = this;
	
	/**
	 * Title_id is the folder under the app folder that holds the pictures, and it is forwarded to
	 * UploadService. Index is only forwarded.
	 */
	private int Title_id = -1;
	private int Index = -1;
	/**
	 * Picture file name of the current thumbnail. Rows whose picture name equals it start checked
	 * and marked.
	 */
	private String Thumbnail = "";
	private boolean trimFlag = false; //画像のトリミング有無
	
	/**
	 * firstPosition is the adapter position of the top visible row and firstPositionY is that
	 * row's pixel offset. setSelectionFromTop uses them to restore the scroll position.
	 */
	private int firstPosition = 0; //リストの先頭位置 画面回転時用
	private int firstPositionY = 0; //リストの先頭位置 画面回転時用
	
	/**
	 * commentList comes from the intent. ChkCommentList holds one entry per comment in the same
	 * order, and createOutCommentList depends on that index match.
	 */
	private ArrayList<CommentInfo> commentList=null;
	private ArrayList<CommentInfo> outCommentList=null;
	private ArrayList<ChkCommentInfo> ChkCommentList=null;
	private CustomAdapter adapter=null;
	private ListView listView = null;
	private TextView countText = null;
	private TextView titleText = null;
	private LinearLayout header = null;
	/**
	 * Cached number of rows whose flag is 1. It is always recomputed with getCount, never
	 * incremented.
	 */
	private int counter = 0;
	/**
	 * Dialog ids for showDialog. SHOW_THUMBNAILDIALOG is only built through the Bundle overload,
	 * which carries the clicked position.
	 */
	private final int SHOW_UPLOADDIALOG 				= 0;
	private final int SHOW_UPLOADDIALOG_NOPICTURE 	= 1;
	private final int SHOW_ERRORDIALOG					= 2;
	private final int SHOW_THUMBNAILDIALOG				= 3;
	
	/**
	 * Scaled screen density. GetBitmapAsync multiplies it by 75 to get the target thumbnail size
	 * in pixels.
	 */
	private float density = 0;
	
	/**
	 * Holds only the most recently started load. Earlier tasks keep running and deliver their
	 * results through their own ImageView.
	 */
	private GetBitmapAsync mGetBitmapAsync = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	   	//タイトルバーを表示しない
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectpicture_activity);

		DisplayMetrics metrics = new DisplayMetrics() ;
		getWindowManager().getDefaultDisplay().getMetrics( metrics ) ;
		density = metrics.scaledDensity ; //画面密度(0.75/1.0/1.5)
		
		// If there are no extras, the fields keep their defaults above.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			this.Title_id = extras.getInt("Title_id");
			this.Index = extras.getInt("Index");
			this.Thumbnail = extras.getString("Thumbnail");
			this.commentList = (ArrayList<CommentInfo>)extras.getSerializable("CommentList");
			this.trimFlag = extras.getBoolean("trimFlag");
		}

		//アダプタ生成
		adapter = new CustomAdapter(activity,0, ChkCommentList );
		
		header = (LinearLayout)findViewById(R.id.selectpictureactivity_header);
		header.setBackgroundColor(Color.WHITE);
		
		titleText = (TextView)findViewById(R.id.selectpictureactivity_title);
		titleText.setTextColor(Color.WHITE);
		
		//リストビュー処理
		listView = (ListView)findViewById(R.id.selectpictureactivity_listview);
		// A click on a thumbnail row asks for confirmation instead of toggling it. Checking
		// another row while counter has reached the limit shows an error. Otherwise the row
		// toggles, so a checked row can always be unchecked, even at the limit.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(ChkCommentList.get(position).getThumbnailFlag()==1){
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					showDialog(SHOW_THUMBNAILDIALOG, bundle);
				}
				else if(ChkCommentList.get(position).getFlag()==0 && counter>=SELECT_LIMIT){
    				 showDialog(SHOW_ERRORDIALOG);
    			}
				else{
					ChkCommentList.get(position).setFlag();
					// The scroll position is captured before setAdapter, because resetting the
					// adapter rebinds every row (refreshing background colors) and scrolls back to
					// the top.
					firstPosition = listView.getFirstVisiblePosition();
					firstPositionY = listView.getChildAt(0).getTop();
					listView.setAdapter(adapter);
					listView.setSelectionFromTop(firstPosition, firstPositionY);

					// The count is recomputed from the flags rather than adjusted by one.
					counter = getCount(ChkCommentList);

					countText.setText(Integer.toString(counter)+getString(R.string.selectpictureactivity_counttext1)+Integer.toString(SELECT_LIMIT)+getString(R.string.selectpictureactivity_counttext2));
				}
			}
		});
		
		// Footer row shown below the comment rows.
		View footerView = getLayoutInflater().inflate(R.layout.selectpictureactivity_footerview, null);
       	listView.addFooterView(footerView);
		
		//件数カウンタ
    	countText = (TextView)findViewById(R.id.selectpictureactivity_counter);
		
	}
	
	//画面回転の保存制御
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs before onResume, so the null check there keeps the restored selections instead
		// of rebuilding them from commentList.
		ChkCommentList = (ArrayList<ChkCommentInfo>)savedInstanceState.getSerializable("ChkCommentList");
		firstPosition = savedInstanceState.getInt("firstPosition");
		firstPositionY = savedInstanceState.getInt("firstPositionY");
	}


	//画面回転の保存制御
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("ChkCommentList", ChkCommentList);
		outState.putInt("firstPosition", listView.getFirstVisiblePosition());
		// The pixel top of the first visible child, paired with its position, lets onResume
		// restore the exact scroll.
		outState.putInt("firstPositionY", listView.getChildAt(0).getTop());
	}

	
	protected void onResume(){
		super.onResume();

		//フラグ一覧が未作成の場合のみ作成する
		if(this.ChkCommentList == null){
			// On a fresh start this builds the list with only the thumbnail rows checked.
			this.ChkCommentList = getChkCommentList(commentList);
		}
		
		this.counter = getCount(this.ChkCommentList);
	
		//件数カウンタ
		this.countText.setText(Integer.toString(this.counter)+getString(R.string.selectpictureactivity_counttext1)+Integer.toString(SELECT_LIMIT)+getString(R.string.selectpictureactivity_counttext2));
			
		//リスト作成
		this.adapter = new CustomAdapter(this.activity,0, this.ChkCommentList );
		// A new adapter is created on every resume, and the saved scroll position is then applied.
		this.listView.setAdapter(adapter);
		this.listView.setSelectionFromTop(this.firstPosition,this.firstPositionY);

	}

	/**
	 * Builds dialogs shown without a Bundle: upload, no-picture and error.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		dialog = createDialog(id);
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle extras) {
		Dialog dialog = null;

		if(extras!=null){
			dialog = createDialog(id, extras.getInt("position"));
		}else{
			dialog = createDialog(id);
		}
		return dialog;
	}
	
	//アップロードボタン処理
	public void doAction(View v){

    	// With nothing checked, the no-picture dialog is shown. Otherwise the cached upload dialog
    	// is removed first, so onCreateDialog runs again and the message shows the current
    	// counter.
    	if(this.counter == 0){
    		showDialog(SHOW_UPLOADDIALOG_NOPICTURE);
    	}
    	else{
    		removeDialog(SHOW_UPLOADDIALOG);
    		showDialog(SHOW_UPLOADDIALOG);
    	}

	}
	
	//リセットボタン処理
	public void doReset(View v){
		// Reset rebuilds the selection from commentList, so only the thumbnail rows end up checked
		// again. The scroll position is not kept here.
		ChkCommentList.clear();
		ChkCommentList = null;
		adapter.clear();
		adapter = null;
		ChkCommentList = getChkCommentList(commentList);
		counter = getCount(ChkCommentList);
		countText.setText(Integer.toString(this.counter)+getString(R.string.selectpictureactivity_counttext1)+Integer.toString(SELECT_LIMIT)+getString(R.string.selectpictureactivity_counttext2));
		adapter = new CustomAdapter(activity,0, ChkCommentList );
		listView.setAdapter(adapter);
	}
    

    //カスタムアダプタ
	class CustomAdapter extends ArrayAdapter<ChkCommentInfo> {

		private LayoutInflater mInflater;

		/**
		 * The resource id argument is ignored and 0 is passed to ArrayAdapter, since getView
		 * inflates its own layout.
		 */
		public CustomAdapter(Context context, int textViewResourceId, List<ChkCommentInfo> objects) {
			super(context, 0, objects);
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// セルデータ取得
			ChkCommentInfo rowData = getItem(position);
			View rowView = null;

	    	//セルに表示するデータの取得
			String Title = rowData.getTitle();
			// DateFormat.format accepts a Number and treats it as epoch milliseconds, so the
			// stored long date is formatted directly.
			String Date = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").format(rowData.getDate());
			String Comment = rowData.getComment();
			
			// セルデータを元にViewの中身を設定（処理速度向上のためViewは使いまわされる）
			if (convertView == null) {
				// A recycled row view is reused as is, so every field below must be set on each
				// call to clear old content.
				rowView = mInflater.inflate(R.layout.selectpictureactivity_item, null );
			} else {
				rowView = convertView;
			}
			
			// Checked rows get a light gray background and unchecked rows white. The picture label
			// is shown only on the thumbnail row.
			if(rowData.getFlag()==1){
				((LinearLayout)rowView.findViewById(R.id.selectpictureactivity_item_layout)).setBackgroundColor(Color.LTGRAY);
			}
			else{
				((LinearLayout)rowView.findViewById(R.id.selectpictureactivity_item_layout)).setBackgroundColor(Color.WHITE);
			}
			
			if(rowData.getThumbnailFlag()==1){
				((TextView)rowView.findViewById(R.id.selectpictureactivity_item_picturetext)).setVisibility(View.VISIBLE);
				((TextView)rowView.findViewById(R.id.selectpictureactivity_item_picturetext)).setBackgroundColor(Color.WHITE);
			}
			else{
				((TextView)rowView.findViewById(R.id.selectpictureactivity_item_picturetext)).setVisibility(View.GONE);
			}
			
			((TextView)rowView.findViewById(R.id.selectpictureactivity_item_title)).setText(Title);
			((TextView)rowView.findViewById(R.id.selectpictureactivity_item_date)).setText(Date);
			((TextView)rowView.findViewById(R.id.selectpictureactivity_item_comment)).setText(Comment);
			
			ImageView imageView = ((ImageView)rowView.findViewById(R.id.selectpictureactivity_item_imageview));
			imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.load_picture));
			// The tag records which picture this view should show. GetBitmapAsync compares it
			// before setting its result, so a recycled view does not receive another row's image.
			// load_picture is shown until then.
			imageView.setTag(rowData.getPicture());
			
			String Picture = rowData.getPicture();
			
			// Full path is the first storage path, then the folder_name string, then Title_id,
			// then the picture file name.
			Picture = StorageCheck.getStoragePaths(activity).get(0) +"/"+ getString(R.string.folder_name) +"/"+ Title_id + "/" + Picture;
			mGetBitmapAsync = new GetBitmapAsync(Picture, imageView);
			// The thread pool lets rows load in parallel instead of one after another on the
			// serial executor.
			mGetBitmapAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			return rowView;
		}

	}


	private Dialog createDialog(int id) {
		Dialog dialog = null;
		// Ids not listed here, including SHOW_THUMBNAILDIALOG, yield null.
		switch(id) {
		case SHOW_UPLOADDIALOG:
			dialog = showUploadDialog(activity).create();
			break;
		case SHOW_UPLOADDIALOG_NOPICTURE:
			dialog = showUploadDialogNoPicture(activity).create();
			break;
		case SHOW_ERRORDIALOG:
			dialog = showErrorDialog(activity).create();
			break;

		}
		return dialog;
	}

	private Dialog createDialog(int id, final int position) {
    	Dialog dialog = null;
		switch(id) {
		case SHOW_THUMBNAILDIALOG:
			dialog = showThumbnailDialog(activity, position).create();
			break;
		}
		return dialog;
	}

	//アップロードダイアログ
	private AlertDialog.Builder showUploadDialog(final Context context) {

		String message;
		// The message is the trim or no-trim text, then the checked count, a fixed phrase, a
		// newline and the general upload message.
		if(trimFlag){
			message = getString(R.string.selectpictureactivity_uploaddialog_message_trimYes);
		}else{
			message = getString(R.string.selectpictureactivity_uploaddialog_message_trimNo);
		}
		message = message + Integer.toString(this.counter)+getString(R.string.selectpictureactivity_uploaddialog_message)+"\n"+getString(R.string.tabilist_uploaddialog_message);

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(R.string.tabilist_uploaddialog_title);
		alertDlg.setMessage(message);
		alertDlg.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// OK collects the checked comments, starts UploadService with them and the
						// ids, then closes the activity. Cancel only dismisses the dialog.
						outCommentList = createOutCommentList(ChkCommentList, commentList);

						//バックグランド処理開始
						Intent intent = new Intent(context, UploadService.class);
						intent.putExtra("Title_id", Title_id);
						intent.putExtra("Index", Index);
						intent.putExtra("CommentList", outCommentList);
			        	intent.putExtra("trimFlag", trimFlag);
						activity.startService(intent);
						activity.finish();

					}
				});
		alertDlg.setNegativeButton(
				R.string.tabilist_showdialog_cancel,
				null);

		return alertDlg;
	}

	//アップロードダイアログ
	private AlertDialog.Builder showUploadDialogNoPicture(final Context context) {

		String message = getString(R.string.selectpictureactivity_uploaddialognopicture_message);

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(R.string.tabilist_uploaddialog_title);
		alertDlg.setMessage(message);
		alertDlg.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// This dialog is shown only when counter is 0, so no row is flagged and
						// the service receives an empty list.
						outCommentList = createOutCommentList(ChkCommentList, commentList);

						//バックグランド処理開始
						Intent intent = new Intent(context, UploadService.class);
						intent.putExtra("Title_id", Title_id);
						intent.putExtra("Index", Index);
						intent.putExtra("CommentList", outCommentList);
						intent.putExtra("trimFlag", trimFlag);
						activity.startService(intent);
						activity.finish();

					}
				});
		alertDlg.setNegativeButton(
				R.string.tabilist_showdialog_cancel,
				null);

		return alertDlg;
	}
	
	private AlertDialog.Builder showThumbnailDialog(final Context context, final int position) {

		String message = getString(R.string.selectpictureactivity_thumbnaildialog_message);

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(R.string.selectpictureactivity_thumbnaildialog_title);
		alertDlg.setMessage(message);
		alertDlg.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Both flags toggle. The thumbnail row, which starts with both set to 1,
						// becomes unchecked and an ordinary row, so later clicks toggle it
						// directly. Unchecking never raises the count, so no limit check is
						// needed.
						ChkCommentList.get(position).setFlag();
						ChkCommentList.get(position).setThumbnailFlag();
						firstPosition = listView.getFirstVisiblePosition();
						firstPositionY = listView.getChildAt(0).getTop();
						listView.setAdapter(adapter);
						listView.setSelectionFromTop(firstPosition, firstPositionY);

						counter = getCount(ChkCommentList);

						countText.setText(Integer.toString(counter)+getString(R.string.selectpictureactivity_counttext1)+Integer.toString(SELECT_LIMIT)+getString(R.string.selectpictureactivity_counttext2));

					}
				});
		alertDlg.setNegativeButton(
				R.string.tabilist_showdialog_cancel,
				null);

		return alertDlg;
	}
	
	
	//エラーダイアログ
	private AlertDialog.Builder showErrorDialog(final Context context) {

		String message = getString(R.string.selectpictureactivity_errordialog_mesage);

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(R.string.tabilist_errordialog_title);
		alertDlg.setMessage(message);
		// The single button only closes the dialog.
		alertDlg.setNegativeButton(
				"OK",
				null);

		return alertDlg;
	}
	/**
	 * Linear scan counting entries whose flag is 1.
	 */
	private int getCount(ArrayList<ChkCommentInfo> chkCommentInfoList){

		int count=0;
		for(int i=0; i < chkCommentInfoList.size(); i++){
			if(chkCommentInfoList.get(i).getFlag() == 1){
				count++;
			}
		}
		return count;
	}
	

	
	/**
	 * CommentInfoのArraylistからChkCommentInfoのArraylistを作成
	 * サムネイル画像と同じ画像のものにはフラグとサムネイルフラグを付ける
	 * 
	 * @param commentInfoList Arraylist<CommentInfo>
	 * @return ChkCommentInfoの一覧
	 */
	private ArrayList<ChkCommentInfo> getChkCommentList(ArrayList<CommentInfo> commentInfoList){
		// Example: with Thumbnail "a.jpg" and pictures [a.jpg, b.jpg, a.jpg], rows 0 and 2 start
		// checked and marked, giving a counter of 2.
		ArrayList<ChkCommentInfo> chkCommentInfoList = new ArrayList<ChkCommentInfo>();
		for(int i = 0; i<commentInfoList.size(); i++){
			ChkCommentInfo chkCommentInfo = new ChkCommentInfo(commentInfoList.get(i).getComment_title(),
																commentInfoList.get(i).getDate(),
																commentInfoList.get(i).getComment(),
																commentInfoList.get(i).getPic_name());
			if(commentInfoList.get(i).getPic_name().equals(Thumbnail)){
				chkCommentInfo.setFlag();
				chkCommentInfo.setThumbnailFlag();
			}
			chkCommentInfoList.add(chkCommentInfo);
		}
		
		return chkCommentInfoList;
	}
    
    /**
     * チェックフラグが付いているもののみの一覧リストを作成
     * @param chkCommentList チェックフラグ付きの一覧
     * @param commentList 元のコメント一覧
     * @return チェックフラグが付いているコメントの一覧
     */
    private ArrayList<CommentInfo> createOutCommentList(ArrayList<ChkCommentInfo> chkCommentList, ArrayList<CommentInfo> commentList){
    	// Entry i of chkCommentList stands for entry i of commentList, and the output keeps list
    	// order. Example: flags [1,0,1] give comments 0 and 2.
    	ArrayList<CommentInfo> outCommentList = new ArrayList<CommentInfo>();
		for(int i = 0; i<chkCommentList.size(); i++){
			if(chkCommentList.get(i).getFlag()==1){
				
				outCommentList.add(commentList.get(i));
			}
		}
		return outCommentList;
		
    }
    
    /**
     * チェックフラグ付きコメントクラス
     */
    static class ChkCommentInfo implements Serializable {
    	private static final long serialVersionUID = 1L;
    	private int mFlag = 0;
    	private int mThumbnailFlag = 0;
    	private String mTitle;
    	private long mDate; 
    	private String mComment;
    	private String mPicture;
    	
    	public ChkCommentInfo(String title, long date, String comment, String picture){
    		this.mTitle = title;
    		this.mDate = date; 
    		this.mComment = comment;
    		this.mPicture = picture;
    	}

    	/**
    	 * Toggles between 0 and 1. Other values would stay unchanged, but only 0 and 1 are ever
    	 * assigned.
    	 */
    	protected void setThumbnailFlag(){
    		if(this.mThumbnailFlag==0)
    			this.mThumbnailFlag = 1;
    		else if(this.mThumbnailFlag==1)
    			this.mThumbnailFlag = 0;
    	}
    	
    	protected int getThumbnailFlag(){
    		return this.mThumbnailFlag;
    	}
    	
    	/**
    	 * Each call flips the checked state.
    	 */
    	protected void setFlag(){
    		//0の場合は１に
    		//1の場合は0に
    		if(this.mFlag==0)
    			this.mFlag = 1;
    		else if(this.mFlag==1)
    			this.mFlag = 0;
    	}
    	protected int getFlag(){
    		return this.mFlag;
    	}
    	
    	protected String getTitle(){
    		return this.mTitle;
    	}
    	protected long getDate(){
    		return this.mDate;
    	}
    	protected String getComment(){
    		return this.mComment;
    	}
    	protected String getPicture(){
    		return this.mPicture;
    	}
    }
    
    /**
     * Loads a small bitmap for one row. It tries the EXIF thumbnail first, then the MediaStore
     * mini thumbnail, then a subsampled decode of the file. Missing or undecodable files get
     * no_picture.
     */
    class GetBitmapAsync extends AsyncTask<String, Integer, Bitmap> {
    	
    	private String mFilePath ;
    	private ImageView mImageView;
    	private String mTag;
    	public GetBitmapAsync(String filePath, ImageView imageView){
    		mFilePath = filePath;
    		mImageView = imageView;
    		// The tag is captured at construction, because by onPostExecute the view may already
    		// be bound to another row.
    		mTag = imageView.getTag().toString();
    	}
    	@Override
    	protected Bitmap doInBackground(String... params) {

    		final File file = new File(mFilePath);
    		Bitmap bitmap = null;
    		
    		// A missing file skips all decoding and rotation and returns the no_picture resource.
    		if(file.exists()){
    			
    			String filePath = mFilePath;
    			
    			//exifからサムネイルデータが取得出来るものはサムネイル画像に変換し、できないものはmedia.Thumbnailから取得
    			
    			ExifInterface exif = null;
    			byte[] thumbnailData = null;
    			// If EXIF reading fails, exif stays null and the MediaStore path is used instead.
    			try {
    				exif = new ExifInterface(filePath);
    				
    			} catch (IOException e) {
    			}
    			thumbnailData = exif != null ? exif.getThumbnail() : null;
    			 
    			if(thumbnailData != null){	
    				bitmap = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
    			}else{
    				ContentResolver resolver = getContentResolver();
    				// Looks up the image row whose DATA column equals this path, then fetches its
    				// MINI_KIND thumbnail by _ID.
    				Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, Media.DATA + " = ?", new String[] {filePath}, null);
    				if(cursor != null) {
    					if (cursor.moveToFirst()) {
    						bitmap = Thumbnails.getThumbnail(resolver,cursor.getLong(cursor.getColumnIndex(Media._ID)),Thumbnails.MINI_KIND, null);
    					}
    					cursor.close();
    				}
    				if (bitmap == null) {
    					BitmapFactory.Options options = new BitmapFactory.Options();

    					// The first pass reads only the width and height, without allocating
    					// pixels.
    					options.inJustDecodeBounds = true;
    					BitmapFactory.decodeFile(filePath, options);
    					int imageWidth = options.outWidth;
    					int imageHeight = options.outHeight;

    					// Example: density 1.5 gives round(112.5) = 113. A 3000x2000 image gives
    					// scaleW 26 and scaleH 17, so scale is 26. The decoder rounds this down to
    					// a power of two, 16, giving about 187x125. An image smaller than the
    					// target gives 0, which is treated as 1.
    					int scaleW = imageWidth / Math.round(75*density);
    					int scaleH = imageHeight / Math.round(75*density);//画面密度(0.75/1.0/1.5)

    					int scale = Math.max(scaleW, scaleH);

    					options.inJustDecodeBounds = false;
    					options.inSampleSize = scale;

    					bitmap = BitmapFactory.decodeFile(filePath, options);	
    					if (bitmap == null) {
    						bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_picture);
    					}
    				}	    			
    			}
    			
    			// The returned value is applied as degrees by postRotate, so rotated photos appear
    			// upright. This step runs for whichever bitmap was obtained above.
    			int orientation = CommentList.getOrientation(filePath);
    			
    			int w = bitmap.getWidth();
    			int h = bitmap.getHeight();

    			// 回転用の行列の生成
    			Matrix mtx = new Matrix();
    			mtx.postRotate(orientation);
    			// With filtering on, a new rotated bitmap replaces the original.
    			bitmap = Bitmap.createBitmap(bitmap, 0,0, w, h, mtx, true);
    		}else{
    			bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_picture);
    		}
    		return bitmap;
    	}
    	@Override
    	protected void onPostExecute(Bitmap bitmap) {
    		super.onPostExecute(bitmap);
    		
    		// タグが異なる場合は画像更新しない
    		if(mTag.equals(mImageView.getTag().toString())){
    			mImageView.setImageBitmap(bitmap);
    		}
    	}
	}

}
