/*
 * Shows one comment entry at a time (title, date, photo, text) from a list of comment records for
 * one trip, loaded either from the local database and photo folder or from a server as XML, and
 * lets the user page through the list, edit or delete a local entry, or start navigation to a
 * remote entry's point. onResume starts GetCommentListAsync, whose onPostExecute fills commentList
 * and calls drowLayout, which renders the entry at Index and re-enables the buttons. The "<" and
 * ">" buttons move Index and call drowLayout again. The shared field Tag records whether anything
 * was changed, and every exit path (map button, delete, back key) returns Tag, lat, lng and Index
 * to the caller through setResult.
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
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * リストビューに表示された各コメントをタップした時に写真・コメントの詳細を表示するクラス
 */
public class CommentList extends Activity {
	/**
	 * Kept so the anonymous dialog listeners and inner AsyncTasks can reach the activity without
	 * writing CommentList.this.
	 */
	private Activity	activity 					= this;

	/**
	 * Request code for CommentActivity; onActivityResult only acts on results carrying this code.
	 */
	private int			EDIT_CODE					= 0;							// 編集画面呼び出し時のリクエストコード

	/**
	 * Copied from TabiList in onCreate. Each branch treats 0 as local database plus photo files
	 * and 1 as a network source.
	 */
	private	int			DATA_SOURCE					= 0;
	private Dao			mDao						= null;

	/**
	 * -1 means no extras were supplied; GetCommentListAsync then loads nothing.
	 */
	private int			Title_id					= -1;
	private int			Index						= -1;							//リストのインデックス(番号)を保持する変数

	/**
	 * 0 means nothing changed, 1 means an edit was saved, and 2 means a delete happened or the
	 * user backed out after an edit. It is returned to the caller and kept across rotation.
	 */
	private int			Tag							= 0;
	/**
	 * Bounds of commentList, recomputed in drowLayout to decide which paging button is enabled.
	 */
	private int 		minIndex;
	private int 		maxIndex;
	/**
	 * Position of the shown entry, taken from the record in drowLayout and returned on every exit.
	 */
	private double 		mlat;
	private double 		mlng;

	/**
	 * Rebuilt on every onResume because an AsyncTask instance can run only once.
	 */
	private GetCommentListAsync		mGetCommentListAsync	= null;					// mGetCommentListAsyncという名前のGetCommentListAsyncクラスのインスタンス
	/**
	 * Held so a pending network image load can be cancelled when the user pages to another entry.
	 */
	private GetBitmapAsync			mGetBitmapAsync			= null;
	private ProgressBar 			layoutProgressBar;
	private ProgressBar 			progressBar;


	private ImageView	imageView;
	private TextView 	dateText;
	private TextView	TitleText;
	private TextView	commentText;

	private Button		onClickEditBtn;
	private Button		onClickBeforeBtn;
	private Button		onClickAfterBtn;
	private Button		onClickToPointBtn;

	private String		title						= "";
	private String		DateString					= "";
	private Bitmap		image						= null;
	/**
	 * Built in drowLayout only for DATA_SOURCE 0; the image viewer and the delete-with-picture
	 * action read it.
	 */
	private String 		path;	//写真パスを保持する変数
	private String		comment						= "";
	/**
	 * Stays null until the first load. Once non-null, GetCommentListAsync skips reloading, so
	 * rotation (restored state) and returning from the editor reuse it.
	 */
	private ArrayList<CommentInfo> commentList 		= null;

	private LinearLayout linearLayout				= null;

	/**
	 * Dialog ids dispatched by createDialog through the showDialog/onCreateDialog mechanism.
	 */
	private final int SHOW_EDITDIALOG						= 0;
	private final int	SHOW_PROHIBITDIALOG1				= 1;
	private final int	SHOW_PROHIBITDIALOG2				= 2;
	private final int	SHOW_NAVIDIALOG						= 3;
	private final int	SHOW_DELETEDIALOG					= 4;
	private final int SHOW_ERRORDIALOG_FILENOTEXIST			= 5;
	private final int SHOW_ERRORDIALOG_NETWORK				= 6;



	/* アクティビティ 生成処理 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//設定したレイアウトをアクティビティに設定
		setContentView(R.layout.commentlist_listitem);

		mDao = new Dao(activity);

		// Must be read before the button setup below, which relabels the edit button for the
		// network source.
		DATA_SOURCE	= TabiList.DATA_SOURCE;

		// Extras are optional. Bundle.getInt returns 0 for a missing key, so Index becomes 0 if
		// the bundle lacks it.
		Bundle data = this.getIntent().getExtras();
		if(data != null){
			Title_id	= data.getInt("Title_id");
			Index 	= data.getInt("Index");
		}

		//ProgressBar
		layoutProgressBar = (ProgressBar)findViewById(R.id.commentlist_layout_progressbar);
		// The whole-layout spinner stays visible until GetCommentListAsync finishes.
		layoutProgressBar.setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.Commentlist_imagebutton_progressbar);
		progressBar.setVisibility(View.GONE);

		//ボタン
		onClickEditBtn = (Button)findViewById(R.id.commentlist_edit_btn);
		onClickBeforeBtn = (Button)findViewById(R.id.commentlist_before_btn);
		onClickAfterBtn = (Button)findViewById(R.id.commentlist_after_btn);
		onClickToPointBtn = (Button) findViewById(R.id.commentlist_topoint_btn);
		imageView = (ImageView)findViewById(R.id.commentlist_picture);
		linearLayout = (LinearLayout) findViewById(R.id.commentlistitem_background);
		linearLayout.setBackgroundColor(Color.WHITE);

		// All buttons stay disabled until drowLayout has an entry to act on. Otherwise a tap
		// before loading would index an empty or null list.
		onClickEditBtn.setEnabled(false);
		onClickBeforeBtn.setEnabled(false);
		onClickAfterBtn.setEnabled(false);
		onClickToPointBtn.setEnabled(false);

		if(DATA_SOURCE == 1){
			onClickEditBtn.setText(R.string.commentlist_editbtn_net);
		}

	}

	/* アクティビティ 再開処理 */
	@Override
	protected void onResume() {
		super.onResume();

		mGetCommentListAsync = new GetCommentListAsync(Title_id, Index);
		// Also runs after rotation and after returning from the editor. onRestoreInstanceState and
		// onActivityResult run before onResume, so the restored or updated Index and commentList
		// are already in place here.
		mGetCommentListAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	//AsyncTaskインスタンスは一回しか実行できないので、再実行のたびににnewする
	}

	/* アクティビティ 状態保存処理 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//向きが変わると自動的に呼び出される：変数を退避
		outState.putInt("Index", Index);
		outState.putInt("Tag", Tag);
		// The list is saved whole so a rotation redraws without querying the database or network
		// again.
		outState.putSerializable("CommentList", commentList);

		super.onSaveInstanceState(outState);
	}

	/* アクティビティ 復帰処理 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		//向きが変わると自動的に呼び出される：退避していた変数を復帰
		Index = savedInstanceState.getInt("Index");
		Tag = savedInstanceState.getInt("Tag");
		// Restoring a non-null list makes the next GetCommentListAsync return "NOT_NULL" and only
		// redraw.
		commentList = (ArrayList<CommentInfo>)savedInstanceState.getSerializable("CommentList");

		super.onRestoreInstanceState(savedInstanceState);
	}

	/* アクティビティ 破棄時処理 */
	@Override
	protected void onDestroy(){
		// Cached network images are dropped when this screen ends.
		ImageCacheCommentList.clearCache();
		if(image != null){
			image.recycle();
			image = null;
		}
		if(mGetCommentListAsync != null){
			mGetCommentListAsync = null;
		}
		// The Dao is closed only when both the GPS logging and the upload flags are 0, so the
		// connection stays open while either service is marked active.
		if(MyGpsServise.GPS_SERVICE_FLAG == 0 && UploadService.UPLOADSERVICE_FLAG == 0){
			mDao.close();
		}
		super.onDestroy();
	}

	/* ダイアログ生成処理 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return createDialog(id);
	}

	/* ダイアログ生成処理 */
	private Dialog createDialog(int i){
		AlertDialog.Builder mDialog = null;

		// Each case builds a fresh builder. Since showDialog caches the result per id, a dialog's
		// content is fixed at first display unless removeDialog is called.
		switch(i){
		//編集ダイアログ
		case SHOW_EDITDIALOG:
			mDialog = showEditDialog(activity);
			return mDialog.create();

		//記録中・記録済み編集禁止ダイアログ
		case SHOW_PROHIBITDIALOG1:
			mDialog = showProhibitDialog(activity, getString(R.string.tabilist_editlist_prohibitdialog_message));
			return mDialog.create();

		//ログ表示中編集禁止ダイアログ
		case SHOW_PROHIBITDIALOG2:
			mDialog = showProhibitDialog(activity, getString(R.string.tabilist_editlist_prohibitdialog_message2));
			return mDialog.create();

		//ナビ開始ダイアログ
		case SHOW_NAVIDIALOG:
			mDialog = showNaviDialog(activity);
			return mDialog.create();

		//削除ダイアログ
		case SHOW_DELETEDIALOG:
			mDialog = showDeleteDialog(activity);
			return mDialog.create();

		case SHOW_ERRORDIALOG_FILENOTEXIST:
			mDialog = showErrorDialog(activity, getString(R.string.commentlist_filenotexisterror_title), getString(R.string.commentlist_filenotexisterror_message));
			return mDialog.create();

		case SHOW_ERRORDIALOG_NETWORK:
			mDialog = showErrorDialog(activity, getString(R.string.tabilist_errordialog_title), getString(R.string.commentlist_networkerror_message));
			return mDialog.create();
		}

		// Unknown ids yield no dialog.
		return null;
	}

	/*** 画像表示ボタン タップ時処理 ***/
	public void onClickShowImage(View v){
		if(DATA_SOURCE == 0){
			// Only local photos have a file path to hand to an external viewer; taps on network
			// entries are ignored.
			Uri uri = Uri.parse("file://" + path);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			intent.setDataAndType(uri, "image/*");
			startActivity(intent);
		}
	}

	/*** 編集ボタン タップ時処理 ***/
	public void onClickEdit(View v){
		//端末内に保存されたデータを閲覧している場合
		if(DATA_SOURCE == 0){
			//記録中・記録済みデータの閲覧時
			if(Title_id == MyGpsServise.Title_id){
				// The trip being logged right now can be edited directly. Other trips are blocked
				// while logging or upload is running, or while a log map is open.
				this.showDialog(SHOW_EDITDIALOG);
			}
			else{
				//ログを現在記録中・現在アップロード中ならば編集禁止ダイアログを表示
				if(MyGpsServise.StartBtnFlag != 0 || UploadService.UPLOADSERVICE_FLAG != 0){
					// Recording or uploading is in progress, so editing another trip is refused.
					this.showDialog(SHOW_PROHIBITDIALOG1);
				}
				else{
					//ログ表示中であれば他のアクティビティで編集禁止ダイアログを表示
					if(LogMapView.openFlag == 0){
						//ログ表示時以外(保存済みデータの閲覧時)
						this.showDialog(SHOW_EDITDIALOG);
					}
					else{
						// LogMapView.openFlag is non-zero, so a log map is on display and editing
						// is refused.
						this.showDialog(SHOW_PROHIBITDIALOG2);
					}
				}
			}
		}
		else if(DATA_SOURCE == 1){
			// The navigation dialog captures the current entry's lat, lng and title when it is
			// built. Removing it first forces a rebuild for the entry now shown; without this, the
			// first entry's destination would be reused.
			this.removeDialog(SHOW_NAVIDIALOG);
			this.showDialog(SHOW_NAVIDIALOG);
		}
	}

	/*** 「<」ボタン タップ時処理 ***/
	public void onClickBefore(View v){
		//Indexを一つデクリメントし、各情報を更新
		Index--;
		// No bounds check is needed because drowLayout disables "<" at index 0.
		drowLayout(Index);
	}

	/*** 「MAP」ボタン タップ時処理 ***/
	public void onClickTopoint(View v) {
		// Returns the current entry's position and Tag so the caller can centre its map on this
		// point.
		Intent intent = new Intent();
		intent.putExtra("Tag", Tag);
		intent.putExtra("lat", mlat);
		intent.putExtra("lng", mlng);
		intent.putExtra("Index", Index);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/*** 「>」ボタン タップ時処理 ***/
	public void onClickAfter(View v){
		//Indexを一つインクリメントし、各情報を更新
		Index++;
		// drowLayout disables ">" at the last index, so Index never passes commentList.size()-1.
		drowLayout(Index);
	}

	/* ActivityForResult処理 */
	@Override
	protected void onActivityResult(int req, int resultcode,Intent data){
		super.onActivityResult(req, resultcode, data);
		//予約した操作かどうかを予約コードで調べる
		if(req == EDIT_CODE){
			//インテントで帰っており、戻ってきた理由が成功している場合だけ
			if(resultcode == RESULT_OK){

				//dataの中の"Flag"には、コメントを正しく保存できた(true)か失敗した(false)かが格納されている
				Bundle extras = data.getExtras();
				// "Flag" is true when CommentActivity saved the comment. On success, Tag is raised
				// to 1 only if it was 0 or 1, so an earlier 2 is kept.
				boolean Flag = extras.getBoolean("Flag");

				//コメントの保存に成功している場合
				if(Flag){
					//一度でもデータベース編集が行われた印をつける
					if(Tag <= 1){Tag = 1;}
					//コメントの保存に成功したことをポップアップ
					Toast.makeText(getApplicationContext(), R.string.comment_success, Toast.LENGTH_SHORT).show();
					if(commentList != null){

						// Buttons are locked and the picture reset to the loading image. The
						// onResume that follows runs GetCommentListAsync, which takes the
						// "NOT_NULL" path and calls drowLayout to repaint and re-enable
						// everything.
						onClickEditBtn.setEnabled(false);
						onClickBeforeBtn.setEnabled(false);
						onClickAfterBtn.setEnabled(false);
						onClickToPointBtn.setEnabled(false);

						image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.load_picture);
						Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						Point dps = new Point();
						display.getSize(dps);
						int displaywidth = dps.x;
						imageView.getLayoutParams().width = displaywidth;
						// 4:3 placeholder box, e.g. width 1080 gives height 810.
						imageView.getLayoutParams().height = displaywidth*3/4;
						imageView.setImageBitmap(image);

						// The in-memory entry is patched with the edited values instead of
						// reloading from the database, so the redraw shows the new title and
						// comment.
						commentList.get(Index).setComment_title(extras.getString("comment_title"));
						commentList.get(Index).setCommnet(extras.getString("comment"));
					}
				}
				//正常にコメントが保存できなかった場合
				else{
					Toast.makeText(getApplicationContext(), R.string.comment_false, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**************************************
	 *****         AlertDialog        *****
	 **************************************/

	//ログ保存済データ編集ダイアログ
	private AlertDialog.Builder showEditDialog(Context context){
		// Reached only for DATA_SOURCE 0, so the id passed on refers to a local database row.
		AlertDialog.Builder EditDialog = new AlertDialog.Builder(context);
		EditDialog.setTitle(R.string.tabilist_showdialog_title);

		//ボタンクリック時の処理
		//編集ボタン処理
		EditDialog.setPositiveButton(R.string.tabilist_showdialog_edit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The title and comment passed are the fields drowLayout set for the current
				// entry, so the editor opens pre-filled. "tag" 1 is passed on to CommentActivity.
				Intent intent = new Intent(activity, CommentActivity.class);
				intent.putExtra("tag", 1);
				intent.putExtra("id", commentList.get(Index).getID());
				intent.putExtra("comment_title", title);
				intent.putExtra("comment", comment);

				//CommentActivity activityの実行
				activity.startActivityForResult(intent ,EDIT_CODE);
			}
		});

		// Opens the delete confirmation as a second dialog.
		EditDialog.setNeutralButton(R.string.tabilist_showdialog_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialog(SHOW_DELETEDIALOG);
			}
		});

		//キャンセルボタン処理
		EditDialog.setNegativeButton(R.string.tabilist_showdialog_cancel, null);

		return EditDialog;
	}

	//ログ編集禁止ダイアログ
	private AlertDialog.Builder showProhibitDialog(Context context, String message){
		// The same builder serves both prohibit dialogs; only the message differs.
		AlertDialog.Builder ProhibitDialog = new AlertDialog.Builder(context);
		ProhibitDialog.setTitle(R.string.tabilist_editlist_prohibitdialog_title);
		ProhibitDialog.setMessage(message);

		//OKボタン
		ProhibitDialog.setPositiveButton("OK", null);

		return ProhibitDialog;
	}

	//ナビ開始ダイアログ
	private AlertDialog.Builder showNaviDialog(Context context){
		// Values are copied into finals at build time for the click listener. This is why
		// onClickEdit removes and rebuilds this dialog.
		final double lat = commentList.get(Index).getLat();
		final double lng = commentList.get(Index).getLng();
		final String title = commentList.get(Index).getComment_title();

		AlertDialog.Builder NaviDialog = new AlertDialog.Builder(context);
		NaviDialog.setTitle(R.string.commentlist_navidialog_title);
		NaviDialog.setMessage(R.string.commentlist_navidialog_message);

		//ボタンクリック時の処理
		//ナビ起動ボタン処理
		NaviDialog.setPositiveButton(R.string.commentlist_navidialog_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds a Google Maps driving-directions URL to lat,lng with the title
				// URL-encoded as the place label, then targets the Maps app's activity class
				// directly.
				String url = "http://maps.google.com/maps?dirflg=d&daddr="+lat+","+lng+"("+Uri.encode(title)+")";
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		//キャンセルボタン処理
		NaviDialog.setNegativeButton(R.string.tabilist_showdialog_cancel, null);

		return NaviDialog;
	}

	//ログ削除ダイアログ
	private AlertDialog.Builder showDeleteDialog(final Context context){
		AlertDialog.Builder DeleteDialog = new AlertDialog.Builder(context);
		DeleteDialog.setTitle(R.string.tabilist_showdeletedialog_title);
		DeleteDialog.setMessage(R.string.tabilist_showdeletedialog_message);

		//ボタンクリック時の処理
		//削除ボタン処理：ログ・画像ともに削除
		DeleteDialog.setPositiveButton(R.string.commentlist_deletedialog_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//ログを削除することに成功した場合
				if(mDao.deleteComment(commentList.get(Index).getID())){
					//編集を行ったことをフラグに代入
					Tag = 2;

					//画像を削除
					File file = new File(path);
					// file.delete() returns false when the file is missing or cannot be removed.
					// Any exception is also treated as failure, so the user gets the "picture not
					// deleted" message while the database row stays deleted.
					boolean saveFlag = false;//画像削除成功フラグ

					try{
						saveFlag = file.delete();
					}
					catch(Exception e){

					}

					if(saveFlag){
						Toast.makeText(context, R.string.tabilist_showdeletedialog_success, Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(context, R.string.tabilist_showdeletedialog_picture_false, Toast.LENGTH_SHORT).show();
					}

					//Intentにデータを付加
					Intent intent = new Intent();
					// The same result shape as the neutral button. CommentListSize is the list
					// size before this deletion, because commentList itself is not changed here.
					intent.putExtra("Tag", Tag);
					intent.putExtra("lat", mlat);
					intent.putExtra("lng", mlng);
					intent.putExtra("CommentListSize", commentList.size());
					intent.putExtra("Index", Index);
					//処理の結果を設定
					setResult(RESULT_OK, intent);
					//編集画面を閉じる
					activity.finish();
				}
				//ログを削除することに失敗した場合
				else{
					Toast.makeText(context, R.string.tabilist_showdeletedialog_false, Toast.LENGTH_SHORT).show();
				}
			}
		});

		//中立ボタン処理：ログのみ削除
		DeleteDialog.setNeutralButton(R.string.commentlist_deletedialog_neutral, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//ログを削除することに成功した場合
				if(mDao.deleteComment(commentList.get(Index).getID())){
					//編集を行ったことをフラグに代入
					Tag = 2;

					//ログの削除が完了したことをポップアップ
					Toast.makeText(context, R.string.tabilist_showdeletedialog_success, Toast.LENGTH_SHORT).show();

					//Intentにデータを付加
					Intent intent = new Intent();
					// The log-only deletion leaves the photo file on disk but reports the same
					// result to the caller.
					intent.putExtra("Tag", Tag);
					intent.putExtra("lat", mlat);
					intent.putExtra("lng", mlng);
					intent.putExtra("CommentListSize", commentList.size());
					intent.putExtra("Index", Index);
					//処理の結果を設定
					setResult(RESULT_OK, intent);
					//編集画面を閉じる
					activity.finish();
				}
				//ログを削除することに失敗した場合
				else{
					Toast.makeText(context, R.string.tabilist_showdeletedialog_false, Toast.LENGTH_SHORT).show();
				}
			}
		});

		//キャンセルボタン処理
		DeleteDialog.setNegativeButton(R.string.tabilist_showdialog_cancel, null);

		return DeleteDialog;
	}

	/**
	 * Used for load failures, where no entry can be shown, so OK finishes the activity.
	 */
	private AlertDialog.Builder showErrorDialog(Context context, String dialogTitle, String message){
		AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(context);
		ErrorDialog.setTitle(dialogTitle);
		ErrorDialog.setMessage(message);

		//OKボタン
		ErrorDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});

		return ErrorDialog;
	}

	///////////////////////////////////////////
	/* 画像の描画を行うメソッド 　　 　　　　 */
	///////////////////////////////////////////
	protected void drowLayout(int index){
		//タイトル
		TitleText = (TextView)findViewById(R.id.commentlist_title);
		// Renders the entry at index into the shared views and fields (title, comment, path, mlat,
		// mlng, image) that the dialogs and exits read later. commentList must be non-null and
		// index within its bounds.
		TitleText.setTextColor(Color.WHITE);
		title = commentList.get(index).getComment_title();
		TitleText.setText(title);

		//日付の形式
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
		//日付を文字列に変換
		DateString = format.format(commentList.get(index).getDate());
		//日付を設定
		dateText = (TextView)findViewById(R.id.commentlist_date);
		dateText.setTextColor(Color.WHITE);
		dateText.setText(DateString);

		// データの取得元で処理を分ける
		if(DATA_SOURCE == 0){

			// 写真パス
			List<String> sdList = StorageCheck.getStoragePaths(activity);
			// The photo lives at first storage path/app folder/Title_id/picture name, e.g.
			// ".../<folder>/12/a.jpg" for trip 12.
			path = sdList.get(0) + "/" + getString(R.string.folder_name) + "/" + Title_id + "/" + commentList.get(index).getPic_name();
			// パスから写真ファイルを読み込む
			File file = new File(path);

			Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point dps = new Point();
			display.getSize(dps);
			// 32 pixels are subtracted for margins, e.g. a 1080x1920 display gives 1048 by 1888.
			int displaywidth = dps.x-32;
			int displaylength = dps.y-32;
			// A value of 0 or 1 is treated by BitmapFactory as no subsampling.
			int sampleRato = 0;

			if(file.exists()){
				int orientation = getOrientation(path);

				BitmapFactory.Options factory = new BitmapFactory.Options() ;
				factory.inJustDecodeBounds = true;
				// A bounds-only decode reads the photo's size without allocating pixels.
				BitmapFactory.decodeFile(path, factory);
				int photowidth = factory.outWidth;
				int photolength = factory.outHeight;

				//メモリ容量削減のためサンプリングレートをセット
				if(orientation == 0 || orientation == 180){
					// For an upright photo, e.g. 4000x3000 on 1048x1888: 3000/1888=1 and
					// 4000/1048=3, so the sample size is 3. Integer division means a photo smaller
					// than the screen gives 0.
					int lengthRato = photolength / displaylength;
					int widthRato = photowidth / displaywidth;
					sampleRato = Math.max(lengthRato, widthRato);
				}
				else{
					// For a photo rotated 90 or 270 degrees, its height is compared with the
					// screen width and its width with the screen height, since it will be turned
					// before display.
					int lengthRato = photolength / displaywidth;
					int widthRato = photowidth / displaylength;
					sampleRato = Math.max(lengthRato, widthRato);
				}

				//画像を読み込む
				factory.inJustDecodeBounds = false;
				factory.inSampleSize = sampleRato;
				image = BitmapFactory.decodeFile(path, factory);
				// If decoding fails, the no-picture image is shown instead, so the size reads
				// below never see null.
				if(image == null){
					image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_picture);
				}

				photowidth = image.getWidth();
				photolength = image.getHeight();

				// The Exif angle is applied so the photo shows upright. Width and height are taken
				// before rotation, which is why the next branch swaps them for 90 or 270 degrees.
				Matrix mat = new Matrix();
				// Exifの向きに合わせて回転させる
				mat.postRotate(orientation);

				// 回転した画像を生成する
				image = Bitmap.createBitmap(image, 0, 0, photowidth, photolength, mat, true);

				// Height follows the aspect ratio at the fixed width, e.g. a decoded 1333x1000
				// photo at width 1048 gives height 786.
				if(orientation == 0 || orientation == 180){
					imageView.getLayoutParams().width = displaywidth;
					imageView.getLayoutParams().height = displaywidth*photolength/photowidth;
				}
				else{
					// With 90 or 270 degrees the decoded width becomes the displayed height, e.g.
					// 1333x1000 gives 1048*1333/1000 = 1396.
					imageView.getLayoutParams().width = displaywidth;
					imageView.getLayoutParams().height = displaywidth*photowidth/photolength;
				}

			}
			else{
				// A missing photo file shows the no-picture image in a 4:3 box.
				image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_picture);
				imageView.getLayoutParams().width = displaywidth;
				imageView.getLayoutParams().height = displaywidth*3/4;
			}
			imageView.setImageBitmap(image);
		}
		else if(DATA_SOURCE == 1){
			// A placeholder and spinner are shown at once; GetBitmapAsync replaces them when the
			// download ends.
			progressBar = (ProgressBar)findViewById(R.id.Commentlist_imagebutton_progressbar);
			progressBar.setVisibility(View.VISIBLE);
			imageView = (ImageView)findViewById(R.id.commentlist_picture);
			image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.load_picture);
			Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point dps = new Point();
			display.getSize(dps);
			int displaywidth = dps.x;
			imageView.getLayoutParams().width = displaywidth;
			imageView.getLayoutParams().height = displaywidth*3/4;
			imageView.setImageBitmap(image);

			// cancel(false) keeps an older request from delivering its image to onPostExecute
			// after the user has paged on, so the view ends up showing the current entry.
			if(mGetBitmapAsync != null){
				mGetBitmapAsync.cancel(false);
			}
			mGetBitmapAsync 	= new GetBitmapAsync(Title_id, commentList.get(index).getPic_name(), imageView, progressBar);
			mGetBitmapAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	//AsyncTaskインスタンスは一回しか実行できないので、再実行のたびににnewする
		}

		//コメント
		comment = commentList.get(index).getComment();
		commentText = (TextView)findViewById(R.id.commentlist_comment);
		commentText.setTextColor(Color.BLACK);

		// An empty comment gets a transparent background, so no blank white box is drawn.
		if(comment.length() != 0){
			commentText.setBackgroundColor(Color.WHITE);
		}
		else{
			commentText.setBackgroundColor(Color.argb(0, 255, 255, 255));
		}

		commentText.setText(comment);

		// All buttons are enabled first, then "<" and ">" are disabled at the list ends. For a
		// one-entry list both stay disabled.
		onClickEditBtn.setEnabled(true);
		onClickBeforeBtn.setEnabled(true);
		onClickAfterBtn.setEnabled(true);
		onClickToPointBtn.setEnabled(true);

		// 前へ・次へボタンの制御
		minIndex = 0;
		// The ends are checked against the field Index, which the paging handlers and onCreate
		// keep equal to index.
		maxIndex = commentList.size() - 1;
		if(Index == minIndex){
			onClickBeforeBtn.setEnabled(false);
		}
		else{
			onClickBeforeBtn.setEnabled(true);
		}

		if(Index == maxIndex){
			onClickAfterBtn.setEnabled(false);
		}
		else{
			onClickAfterBtn.setEnabled(true);
		}

		// Stored for the map button, the delete result and the back key.
		mlat = commentList.get(index).getLat();
		mlng = commentList.get(index).getLng();
	}

	/* 画像の回転角度をExifInterfaceから取得 */
	protected static int getOrientation(String filePath) {
		// A file that cannot be opened as Exif counts as not rotated.
		ExifInterface ei = null;
		try {
			ei = new ExifInterface(filePath);
		} catch (IOException e) {

		}
		// Returns degrees clockwise: 0, 90, 180 or 270.
		if (ei == null) {
			return 0;
		}

		String orientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
		int ret = 0;
		// 向きの情報が無い画像は回転しない
		if (orientation == null) {
			return ret;
		}

		// Exif orientation codes 6, 8 and 3 map to 90, 270 and 180 degrees. Code 1 and any other
		// value, including mirrored ones, give 0.
		if (orientation.equalsIgnoreCase("6")) {
			ret = 90; // ROTATE 90
		} else if (orientation.equalsIgnoreCase("1")) {
			ret = 0; // ROTATE 0
		} else if (orientation.equalsIgnoreCase("8")) {
			ret = 270; // ROTATE 270
		} else if (orientation.equalsIgnoreCase("3")) {
			ret = 180; // ROTATE 180
		}
		return ret;
	}

	/* バックキーが押された時の処理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After any change (Tag not 0) the back key returns a RESULT_OK with Tag 2 and the
		// position, so the caller knows to refresh. With Tag 0 the default back handling runs and
		// no result is set.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && Tag != 0) {
			//編集を行ったことをフラグに代入
			Tag = 2;

			Intent intent = new Intent();
			intent.putExtra("Tag", Tag);
			intent.putExtra("lat", mlat);
			intent.putExtra("lng", mlng);
			intent.putExtra("Index", Index);
			//処理の結果を設定
			setResult(RESULT_OK, intent);
			//編集画面を閉じる
			activity.finish();

			// The activity is already finishing, and the key is not passed on to the default
			// handler.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Loads one network photo off the UI thread, first from ImageCacheCommentList and then over
	 * HTTP. It resizes the given ImageView to the result's aspect ratio and hides the spinner.
	 */
	class GetBitmapAsync extends AsyncTask<String, Integer, Bitmap>{
		private int mTitle_id;
		private String mThumbnail;
		private ImageView mImageView;
		private ProgressBar mProgressBar;

		public GetBitmapAsync(int title_id, String thumbnail, ImageView imageView, ProgressBar progressBar){
			mTitle_id		= title_id;
			mThumbnail 		= thumbnail;
			mImageView 		= imageView;
			mProgressBar	= progressBar;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String id = Integer.toString(mTitle_id);
			// The cache key joins trip id and picture name, e.g. trip 12 and "a.jpg" give
			// "12.a.jpg".
			Bitmap image = ImageCacheCommentList.getImage(id+"."+mThumbnail);
			if(image == null){
				// The final argument 0 is passed through to HttpGetImage as is.
				image = HttpGetImage.getImage(mTitle_id, mThumbnail, 0);

				if(image == null){
					//DefaultImage
					Resources resources = activity.getResources();
					image = BitmapFactory.decodeResource(resources, R.drawable.no_picture);
				}
				else{
					// Only real downloads are cached. The no-picture fallback is not, so a later
					// visit tries the network again.
					ImageCacheCommentList.setImage(id+"."+mThumbnail, image);
				}
			}
			return image;
		}
		@Override
		protected void onPostExecute(Bitmap result){
			super.onPostExecute(result);
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point dps = new Point();
			display.getSize(dps);
			int displaywidth = dps.x-32;
			int resultwidth = result.getWidth();
			int resultheight = result.getHeight();
			mImageView.getLayoutParams().width = displaywidth;
			// Height keeps the image's aspect ratio at the margin-adjusted width, e.g. 1048 wide
			// for a 640x480 image gives 786.
			mImageView.getLayoutParams().height = displaywidth*resultheight/resultwidth;
			mImageView.setImageBitmap(result);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Decides where commentList comes from. doInBackground only fetches the server XML; the
	 * sentinel "LOCAL" defers the database read to onPostExecute on the UI thread, and "NOT_NULL"
	 * means the list is already present. onPostExecute then draws the entry at the Index captured
	 * at construction.
	 */
	class GetCommentListAsync extends AsyncTask<String, Integer, String>{
		public int mTitle_id;
		public int mIndex;

		public GetCommentListAsync(int title_id, int index){
			mTitle_id	= title_id;
			mIndex		= index;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			// With Title_id -1 and no list, nothing matches and "" is returned, which
			// onPostExecute handles like a network failure.
			if(mTitle_id != -1 && commentList == null){
				if(DATA_SOURCE == 0){
					return "LOCAL";
				}
				else if(DATA_SOURCE == 1){
					// The server is asked for the file "<id>CommentList.gpx", e.g.
					// "12CommentList.gpx", via the id and file query parameters.
					String fileName = Title_id + "CommentList.gpx";

					Uri.Builder urlBuilder = new Uri.Builder();
					urlBuilder.scheme("https");
					urlBuilder.encodedAuthority("app-server.example");
					urlBuilder.path("/sp_app/readxml.php");

					urlBuilder.appendQueryParameter("id", Integer.toString(Title_id));
					urlBuilder.appendQueryParameter("file", fileName);

					// The server's response body, where "0" means no file and "" is treated as a
					// network failure.
					return HttpClient.getStringFromNetWork(urlBuilder.build().toString());
				}
			}
			else{
				// The list was kept across rotation or patched after an edit, so it is only
				// redrawn.
				return "NOT_NULL";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);

			// A fresh Dao is opened here, and the local list is read from the photo records of
			// this trip.
			if(result.equals("LOCAL")){
				mDao		= new Dao(activity);
				commentList	= mDao.getPictureData(mTitle_id);
			}
			else if(result.equals("NOT_NULL")){

			}
			else{
				// The error cases assign an empty list so the size check below cannot hit null.
				// The error dialog's OK then finishes the activity.
				if (result.equals("0")) {//XMLファイルが存在しない場合"0"が返る
					commentList = new ArrayList<CommentInfo>();
					CommentList.this.showDialog(SHOW_ERRORDIALOG_FILENOTEXIST);

				} else if (result.equals("")) {
					commentList = new ArrayList<CommentInfo>();
					CommentList.this.showDialog(SHOW_ERRORDIALOG_NETWORK);
				} else {
					Toast.makeText(activity, result, Toast.LENGTH_SHORT);
					// Any other response is taken as the XML body and parsed into entries for this
					// trip.
					commentList = CommentListXmlParser.parser(result, mTitle_id); // resultにXMLファイルの中身が格納される
				}
			}

			// An empty result leaves the buttons disabled and shows no entry.
			if(commentList.size() != 0){
				drowLayout(mIndex);
			}

			// The layout spinner is hidden in every case, including errors.
			layoutProgressBar.setVisibility(View.GONE);
		}
	}

}
