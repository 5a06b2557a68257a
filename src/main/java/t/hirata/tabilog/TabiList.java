/*
 * Shows a list of trip entries, read either from the local database through Dao (DATA_SOURCE 0) or
 * from the app's server (DATA_SOURCE 1), with per-row buttons and menus to publish, unpublish,
 * delete, bookmark, share, comment on or export an entry. onResume starts GetListViewAsync. That
 * task either reuses a TitleTbList restored from saved state, reloads the list from the Dao, or
 * downloads the first server page; AddList then appends further pages as the user scrolls, with
 * offSet and gettingFlag coordinating the paging. CustomAdapter renders TitleTbList and starts
 * GetBitmapAsync and GetCommentCountAsync for each row, and both tasks compare view tags so a
 * recycled row never takes another entry's result. Dialogs are managed by id through showDialog
 * and createDialog, and entry dialogs get their list position from a Bundle. Static flags of
 * MyGpsServise and UploadService block edits while recording or uploading, and MyReceiver applies
 * results from the "UploadService_Success" broadcast.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TabiList extends Activity {

	/**
	 * Selects the list mode: 0 shows entries from the local Dao, 1 shows entries downloaded from
	 * the server. It is static, so every inner task and listener reads the same value; onCreate
	 * sets it from the launching intent and onDestroy resets it to 0.
	 */
	protected static int DATA_SOURCE = 0;
	private Activity activity = null;
	private Dao mDao = null;
	private TextView textView = null;
    private TextView textView2 = null;
    private TextView headerText = null;
    private Button button = null;
    /**
     * Scaled screen density set in onCreate; GetBitmapAsync uses density * 100 pixels as the
     * target edge when choosing a sample size for local pictures.
     */
    private float density = 0.0f;
    private View header = null;
    private ListView listView = null;
    private AdView adView = null;
    /**
     * A new receiver is registered in every onResume and unregistered in the matching onPause, so
     * it only exists while the activity is in the foreground.
     */
    private MyReceiver receiver = null;
    private ProgressBar TabiListProgressBar = null;
    protected static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    
	/**
	 * Request code for TitleActivity; onActivityResult acts only on results with this code and
	 * RESULT_OK.
	 */
	private static int TITLEACTIVITY_CODE = 0;
	private static int ADDPICTUREACTIVITY_CODE = 1;
	private String author = "";
	private String type = "";
	private String area = "";
	private String bookmark = "";
	/**
	 * Backing list for the adapter and the source for every position-based action. Null means
	 * "load again": GetListViewAsync queries the Dao or downloads only when it is null, so search,
	 * menu, delete and upload-success paths set it to null before a reload. It is saved and
	 * restored as a Serializable across recreation.
	 */
	private ArrayList<TitleTbInfo> TitleTbList = null;
	private CustomAdapter adapter = null;
    /**
     * Position of the row the user last acted on, -1 when none. onActivityResult overwrites it
     * with the index returned by TitleActivity before updating that row.
     */
    private int Index = -1;
    /**
     * Scroll position to restore after the adapter is replaced: the first visible row and the
     * pixel top of its view, applied with setSelectionFromTop. For example, 12 and -40 bring row
     * 12 back with its top 40 pixels above the list edge.
     */
    private int firstPosition = 0;
    private int firstPositionY = 0;
	private GetListViewAsync mGetListViewAsync = null;
	private GetBitmapAsync mGetBitmapAsync = null;
	private GetCommentCountAsync mGetCommentCountAsync = null;
	/**
	 * Server paging offset for DATA_SOURCE 1. It becomes 10 after the first page and grows by 10
	 * for each page AddList appends. The value -1 records that the server returned "0" (no more
	 * rows), which stops onScroll from requesting more.
	 */
	private int offSet = 0;
	/**
	 * True while a list load is in flight. It starts true so onScroll cannot page before the first
	 * load finishes. GetListViewAsync and AddList clear it in onPostExecute, and every reload sets
	 * it again.
	 */
	private boolean gettingFlag = true;
	private AddList mAddList = null;
    private View addListFooter = null;
	/**
	 * Static flag checked in onResume: when true, TitleTbList is dropped so the list is reloaded,
	 * and the flag is cleared. MyReceiver also clears it after updating a row in place.
	 */
	protected static boolean UPLOAD_SUCCESS_FLAG = false;
    
	// Dialog Numbers
	private final int SHOW_RECORDINGDIALOG = 0;
	/**
	 * Ids for dialogs that act on one entry (item menu, delete, continue, upload, server delete,
	 * both make-KML ids and the two "FALSE" ids) are built by createDialog(int, int) from a
	 * "position" argument; all other ids go through createDialog(int).
	 */
	private final int SHOW_ITEMMENUDIALOG = 1;
	private final int SHOW_DELETEDIALOG = 2;
	private final int SHOW_CONTINUEDIALOG = 3;
	private final int SHOW_UPLOADDIALOG = 4;
	private final int SHOW_ERRORDIALOG_NOACCOUNT = 5;
	private final int SHOW_ERRORDIALOG_BOOKMARKFALSE = 6;
	private final int SHOW_ERRORDIALOG_BOOKMARKSUMI = 7;
	private final int SHOW_ERRORDIALOG_BOOKMARKDELETEFALSE = 8;
	private final int SHOW_ERRORDIALOG_NOACCOUNT2 = 9;
	private final int SHOW_SERVERDELETEDIALOG = 10;
	private final int SHOW_PROHIBITDIALOG = 11;
	private final int SHOW_ACCOUNTDIALOG = 12;
	private final int SHOW_MENUDIALOG = 13;
	private final int SHOW_SERCHDIALOG = 14;
	private final int SHOW_ERRORDIALOG_NETWORK = 15;
	private final int SHOW_ERRORDIALOG_SERVER = 16;
	private final int SHOW_ERRORDIALOG_LOCALDATABASE = 17;
	private final int SHOW_ERRORDIALOG_ILLEGALACCOUNT = 18;
	private final int SHOW_ERRORDIALOG_NOACCOUNT3 = 19;
	private final int SHOW_PROHIBITACCOUNTDIALOG = 20;
	private final int SHOW_ERRORDIALOG_KMLFALSE = 21;
	private final int SHOW_KMLSUCCESSDIALOG = 22;
	private final int SHOW_MAKEKMLDIALOG = 23;
	private final int SHOW_MAKEKLMDIALOG_SIZECOMP = 24;
	private final int SHOW_ERRORDIALOG_NOTAVAILABLETRIM = 25;
	private final int SHOW_FALSESNSDIALOG = 26;
	private final int SHOW_FALSECOMMENTDIALOG = 27;

	/**
	 * Sets up the views and the list mode; the rows themselves are loaded later, in onResume.
	 * Server mode gets the menu button text, a paging footer and a scroll listener. Local mode
	 * gets the header row and a line showing the saved account.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabilist_activity);
		
		activity = this;
		// scaledDensity includes the user's font scale, so the thumbnail target size follows that
		// setting as well.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.scaledDensity;
        
        Bundle bundle = getIntent().getExtras();
        // Without extras the static DATA_SOURCE keeps its previous value, which is 0 after any
        // earlier onDestroy.
        if (bundle != null) {
        	DATA_SOURCE = bundle.getInt("DATA_SOURCE");
        }
        
        textView = (TextView)findViewById(R.id.tabilist_textview2);
        textView.setTextColor(Color.WHITE);
        textView2 = (TextView)findViewById(R.id.tabilisttextview1);
        textView2.setTextColor(Color.WHITE);
        header = getLayoutInflater().inflate(R.layout.tabilist_header, null);
        headerText = (TextView)header.findViewById(R.id.tabilist_header_text);
        headerText.setTextColor(Color.WHITE);
        if (DATA_SOURCE == 1) {
        	textView2.setText(R.string.tabilist_otherslist_title);
        	button = (Button)findViewById(R.id.tabilistbutton);
        	button.setText(R.string.tabilist_showmenudialog_btn);
        	headerText.setText("");
            // The footer is only inflated here. GetListViewAsync attaches it once a non-empty
            // first page arrives, and AddList removes it when the server reports no more rows.
            addListFooter = getLayoutInflater().inflate(R.layout.tabilist_addlist_progress, null);
        }
        else if (DATA_SOURCE == 0) {
        	// Shows the stored account name, or a fixed "no account" text when the "account"
        	// preference is empty.
        	SharedPreferences mAccount = getSharedPreferences("account", MODE_PRIVATE);
        	String account = mAccount.getString("account", "");
        	String account_text = "";
        	if (!account.equals("")) {
        		account_text = getString(R.string.tabilist_account_text1) + account;
        	} else {
        		account_text = getString(R.string.tabilist_account_text1) + getString(R.string.tabilist_account_text2);
        	}
        	textView.setText(account_text);
        }
        
        TabiListProgressBar = (ProgressBar)findViewById(R.id.tabilist_progressbar);
        TabiListProgressBar.setVisibility(View.VISIBLE);
        listView = (ListView)findViewById(R.id.tabilist_listview);
        listView.setScrollingCacheEnabled(false);
        listView.setBackgroundColor(Color.WHITE);
        if (DATA_SOURCE == 0) {
            // The header exists only in local mode and is added before any adapter is set, which
            // older platform versions require for header views.
            listView.addHeaderView(header);
        }
        
        if (DATA_SOURCE == 1) {
        	// Infinite scrolling, server mode only. When the last row is visible, no load is
        	// running and the list is not empty, gettingFlag is set before AddList starts so later
        	// scroll callbacks cannot start a second page. Example: with 21 rows (20 entries plus
        	// the footer), first visible 16 and 5 visible, 16 + 5 = 21 triggers a load.
        	listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// offSet -1 means the last page has already arrived, so no request is made.
					if(offSet == -1){
				    } else if((totalItemCount == firstVisibleItem + visibleItemCount) && (gettingFlag != true) && (totalItemCount != 0)) {
				        // 最下件
				    	gettingFlag = true;
				    	mAddList = new AddList(author, type, area, bookmark, listView, addListFooter);
				    	// From Honeycomb on, AsyncTask runs tasks one at a time by default, so the
				    	// thread pool executor is chosen to run this beside the image and
				    	// comment-count tasks.
				    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    		mAddList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				    	} else {
				    		mAddList.execute();
				    	}
				    }					
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});
        }
        
        // バナー広告
        final LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.tabilist_ad);
        // The banner is created in code and sized by getAdSize for the current screen width;
        // onPause, onResume and onDestroy pause, resume and destroy it.
        adView = new AdView(activity);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(AD_UNIT_ID);
        linearLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);        
	}
	
    /**
     * Reopens the Dao, updates the server-mode status text, registers the upload receiver and
     * starts GetListViewAsync. Because this runs after onRestoreInstanceState, a restored
     * TitleTbList makes that task rebuild the adapter without reloading.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	mDao = new Dao(this);
    	if (adView != null) {
    		adView.resume();
    	}
    	// In server mode the status line follows the current filter. A non-empty bookmark string
    	// shows the bookmark message; otherwise any non-empty author, area or type shows the
    	// search message.
    	if (DATA_SOURCE == 1) {
    		if (!bookmark.equals("")) {
    			textView.setText(R.string.tabilist_minna_message_bookmark);
    		} else {
        		if (!author.equals("") || !area.equals("") || !type.equals("")) {
        			textView.setText(R.string.tabilist_minna_message_serch);
        		}
    		}
    	}

    	//Broadcastの受信設定を行う		
		receiver = new MyReceiver();	
		IntentFilter filter = new IntentFilter("UploadService_Success");
		// Android 13 and later take an export flag for receivers registered at runtime;
		// RECEIVER_NOT_EXPORTED keeps this one from receiving broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		
		// After an upload is reported, the held list is dropped so GetListViewAsync loads it again
		// with the new state.
		if (UPLOAD_SUCCESS_FLAG) {
		    TitleTbList = null;
		    UPLOAD_SUCCESS_FLAG = false;
		}
		
    	// The current filters and offset are passed in, but the task only uses them when
    	// TitleTbList is null.
    	mGetListViewAsync = new GetListViewAsync(offSet, author, type, area, bookmark);
    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		mGetListViewAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
    		mGetListViewAsync.execute();
    	}
    }
    
    /**
     * Restores the filter, paging, selection, scroll and list state written by
     * onSaveInstanceState. It runs before onResume, so GetListViewAsync then finds TitleTbList
     * already set.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {    	
    	gettingFlag = savedInstanceState.getBoolean("gettingFlag");
    	Index = savedInstanceState.getInt("index");
    	offSet = savedInstanceState.getInt("offset");
    	author = savedInstanceState.getString("author");
    	type = savedInstanceState.getString("type");
    	area = savedInstanceState.getString("area");
    	bookmark = savedInstanceState.getString("bookmark");
    	firstPosition = savedInstanceState.getInt("firstPosition");
    	firstPositionY = savedInstanceState.getInt("firstPositionY");
    	TitleTbList = (ArrayList<TitleTbInfo>)savedInstanceState.getSerializable("TitleTbList");
    	
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Saves enough to rebuild the list without a new load, including the whole TitleTbList as a
     * Serializable and the current scroll position.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {  
        outState.putBoolean("gettingFlag", gettingFlag);
    	outState.putInt("index", Index);
    	outState.putInt("offset", offSet);
    	outState.putString("author", author);
    	outState.putString("type", type);
    	outState.putString("area", area);
    	outState.putString("bookmark", bookmark);
    	outState.putSerializable("TitleTbList", TitleTbList);
    	outState.putInt("firstPosition", listView.getFirstVisiblePosition());
    	// getChildAt(0) is null when no row is on screen, and the top offset then defaults to 0.
    	outState.putInt("firstPositionY", listView.getChildAt(0) == null ? 0 : listView.getChildAt(0).getTop());
    	
        super.onSaveInstanceState(outState); 
    }
    
    @Override
	protected void onPause() {
    	if (adView != null) {
    		adView.pause();
    	}
    	super.onPause();

    	//Receiverの登録を解除する
    	unregisterReceiver(receiver);
	}

    @Override
    protected void onDestroy() {
    	if (adView != null) {
    		adView.destroy();
    	}
    	DATA_SOURCE = 0;
    	ImageCacheTabilist.clearCache();
    	StringCacheCommentCount.clearCache();
    	if ((MyGpsServise.GPS_SERVICE_FLAG == 0) && (UploadService.UPLOADSERVICE_FLAG == 0)) {
    		mDao.close();
    	}
    	super.onDestroy();
    }

    /**
     * Applies the edits returned by TitleActivity to one row instead of reloading the list. A
     * result with Flag false only shows the failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == TITLEACTIVITY_CODE ) && (resultCode == RESULT_OK)) {
			Bundle bundle = data.getExtras();
			if (bundle.getBoolean("Flag")) {
				Toast.makeText(activity, R.string.tabilist_showdialog_edit_success, Toast.LENGTH_SHORT).show();
				String title = bundle.getString("Title");
				int type = bundle.getInt("Type");
				String area = bundle.getString("Area");
				String thumbnail = bundle.getString("Thumbnail");
				// The row index comes from the result extras rather than from the field.
				Index = bundle.getInt("Index");
				
		    	if (TitleTbList != null) {
		    		TitleTbInfo item = TitleTbList.get(Index);
		    		item.setTitle(title);
		    		item.setType(type);
		    		item.setArea(area);
		    		item.setThumbnail(thumbnail);
		    		TitleTbList.set(Index, item);
	    			// Setting the same adapter again redraws every row with the updated item, and
	    			// setSelection scrolls to it.
	    			listView.setAdapter(adapter);
	    			listView.setSelection(Index);
		    	}
			} else {
				Toast.makeText(activity, R.string.tabilist_showdialog_edit_false, Toast.LENGTH_SHORT).show();
			}
		}   	
    }
    
    @Override
 	protected Dialog onCreateDialog(int id, Bundle args) {
    	if (args != null) {
        	int position = args.getInt("position");
        	return createDialog(id, position);
    	}
    	else {
    		return createDialog(id);
    	}
 	}
 	
    @Override
    protected Dialog onCreateDialog(int id) {
        return createDialog(id);
    }

    /**
     * Chooses the dialog for the top-level action. In local mode it offers account creation or
     * editing, or the prohibit-account dialog while an upload runs. In server mode it opens the
     * bookmark, search and full-list menu.
     */
    public void doAction(View view) {
    	if (DATA_SOURCE == 0) {
            if (UploadService.UPLOADSERVICE_FLAG == 0) {
    			showDialog(SHOW_ACCOUNTDIALOG);
    		} else {
    			showDialog(SHOW_PROHIBITACCOUNTDIALOG);
    		}
    	} else if (DATA_SOURCE == 1) {
 	    	showDialog(SHOW_MENUDIALOG);
 	    }
    }
    
    /**
     * Builds the dialogs that do not depend on a list position. Any id not listed, including the
     * position-based ones, gives null.
     */
    private Dialog createDialog(int id) {
        switch (id) {
          case SHOW_RECORDINGDIALOG:
            return showRecordingDialog(this).create();
          case SHOW_ERRORDIALOG_NOACCOUNT:
          	return showOpenDialog(this).create();
          case SHOW_ERRORDIALOG_BOOKMARKFALSE:
          	return showErrorDialog(this, getString(R.string.tabilist_setbookmark_false)).create();
          case SHOW_ERRORDIALOG_BOOKMARKSUMI:
          	return showErrorDialog(this, getString(R.string.tabilist_setbookmark_sumi)).create();
          case SHOW_ERRORDIALOG_BOOKMARKDELETEFALSE:
          	return showErrorDialog(this, getString(R.string.tabilist_deletebookmark_false)).create();
          case SHOW_ERRORDIALOG_NOACCOUNT2:
          	return showErrorDialog(this, getString(R.string.tabilist_no_account_message2)).create();
          case SHOW_PROHIBITDIALOG:
        	return showProhibitDialog(this).create();
          case SHOW_ACCOUNTDIALOG:
        	return showAccountDialog(this).create();	
          case SHOW_MENUDIALOG:        	
        	return showMenuDialog(this).create();
          case SHOW_SERCHDIALOG:
        	return showSerchDialog(this).create();
          case SHOW_ERRORDIALOG_NETWORK:
          	return showErrorDialog(this, getString(R.string.commentlist_networkerror_message)).create();
          case SHOW_ERRORDIALOG_SERVER:
        	return showErrorDialog(this, getString(R.string.tabilist_setserverdeletethread_net_error)).create();
          case SHOW_ERRORDIALOG_LOCALDATABASE:
            // This string resource takes a format argument, filled here with 0.
            return showErrorDialog(this, getString(R.string.tabilist_setserverdeletethread_local_error, 0)).create();
          case SHOW_ERRORDIALOG_ILLEGALACCOUNT:
            return showErrorDialog(this, getString(R.string.tabilist_illegalaccounterrordialog)).create();
          case SHOW_ERRORDIALOG_NOACCOUNT3:
            return showErrorDialog(this, getString(R.string.tabilist_no_account_message3)).create();
          case SHOW_PROHIBITACCOUNTDIALOG:
        	return showProhibitAccountDialog(this).create();
          case SHOW_ERRORDIALOG_KMLFALSE:
          	return showErrorDialog(this, getString(R.string.tabilist_showerrordialog_klmfalsemessage)).create();
          case SHOW_KMLSUCCESSDIALOG:
        	return showKlmSuccessDialog(this).create();
          case SHOW_ERRORDIALOG_NOTAVAILABLETRIM:
        	return showErrorDialog(this, getString(R.string.tabilist_showerrordialog_notavailabletrim)).create();
        }
        return null;
    }
    
    /**
     * Builds the dialogs tied to one entry. position indexes TitleTbList, so the list must still
     * hold that entry when the dialog is built.
     */
    private Dialog createDialog(int id, int position) {
    	switch (id) {
    	  case SHOW_ITEMMENUDIALOG:
            return showItemMenuDialog(this, position).create();
    	  case SHOW_DELETEDIALOG:
              return showDeleteDialog(this, position).create();
    	  case SHOW_CONTINUEDIALOG:
            return showContinueDialog(this, position).create();
    	  case SHOW_UPLOADDIALOG:
    		return showUploadDialog(this, position).create();
    	  case SHOW_SERVERDELETEDIALOG:
    		return showServerDeleteDialog(this, position).create();
    	  case SHOW_MAKEKMLDIALOG:
    		return showMakeKmlDialog(this, position).create();
    	  case SHOW_MAKEKLMDIALOG_SIZECOMP:
    		// The size-compression variant always receives 10 as its compSize; showMakeKmlDialog
    		// passes 1 in the same place.
    		return showMakeKmlSizeCompDialog(this, position, 10).create();
    	  case SHOW_FALSESNSDIALOG:
    		return showFalseSNSDialog(this, position).create();
    	  case SHOW_FALSECOMMENTDIALOG:
    		return showFalseCommentDialog(this, position).create();
        }
        return null;
    }

    private AlertDialog.Builder showRecordingDialog(Context context) {
    	AlertDialog.Builder builder =  new AlertDialog.Builder(context);
    	    
    	builder.setTitle(R.string.tabilist_recording_dialog_title);
    	builder.setMessage(R.string.tabilist_recording_dialog_message);
    	builder.setPositiveButton("OK", null);
    	
    	return builder;
    }
    
    /**
     * Builds the long-press menu for one entry. The item arrays depend on DATA_SOURCE and the
     * entry's openflag, and the click handler maps each "which" index back to an action, so an
     * array and its index checks must be changed together. Local openflag 0 offers TitleActivity,
     * delete, continue, AddPictureActivity and publish. Local openflag 1 offers server delete,
     * comments, share, the web page and the two make-KML dialogs. Server mode offers a bookmark
     * toggle and comments.
     */
    private AlertDialog.Builder showItemMenuDialog(final Context context, final int position) {
    	// A fresh Dao is opened here; the bookmark actions reached from this menu use it.
    	mDao = new Dao(context);
    	final int openflag = TitleTbList.get(position).getOpenflag();
  	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
  	    CharSequence[] items = null;
  	    if ((openflag == 0) && (DATA_SOURCE == 0)) {
  	        items = new CharSequence[]{activity.getResources().getString(R.string.tabilist_listdialog_item0),
  	        		activity.getResources().getString(R.string.tabilist_listdialog_item1),
  	        		activity.getResources().getString(R.string.tabilist_listdialog_item2),
	        		activity.getResources().getString(R.string.tabilist_listdialog_item11),
  	        		activity.getResources().getString(R.string.tabilist_listdialog_item3_1)};
  	        builder.setTitle(activity.getResources().getString(R.string.tabilist_showdialog_title) + TitleTbList.get(position).getTitle());
  	    } else if ((openflag == 1) && (DATA_SOURCE == 0)) {
  	    	items = new CharSequence[]{activity.getResources().getString(R.string.tabilist_listdialog_item3_2),
  	    			activity.getResources().getString(R.string.tabilist_listdialog_item5),
  	    			activity.getResources().getString(R.string.tabilist_listdialog_item7),
        			activity.getResources().getString(R.string.tabilist_listdialog_item8),
        			activity.getResources().getString(R.string.tabilist_listdialog_item9),
        			activity.getResources().getString(R.string.tabilist_listdialog_item10)};
  	    	builder.setTitle(activity.getResources().getString(R.string.tabilist_showdialog_title) + TitleTbList.get(position).getTitle());
  	    } else if (DATA_SOURCE == 1) {
  	    	String item = "";
  	    	if (openflag == 0) {
  	    		item = activity.getResources().getString(R.string.tabilist_listdialog_item6);
  	    	} else if (openflag == 1) {
  	    		item = activity.getResources().getString(R.string.tabilist_listdialog_item6_2);
  	    	}
  	    	items = new CharSequence[]{item, activity.getResources().getString(R.string.tabilist_listdialog_item5)};
  	    	builder.setTitle(activity.getResources().getString(R.string.tabilist_showdialog_title) + TitleTbList.get(position).getTitle());
  	    }
  	    // The position goes into a Bundle so follow-up dialogs receive it through onCreateDialog.
  	    builder.setItems(items, new DialogInterface.OnClickListener() {
  	        @Override
  	        public void onClick(DialogInterface dialog, int which) {
  	        	Bundle bundle = new Bundle();
  	        	bundle.putInt("position", position);
  	        	
  	        	if (DATA_SOURCE == 0) {
  	        	  // Local edits run only when no recording has started and no upload is running.
  	        	  // If either flag is set, any choice shows the prohibit dialog instead.
  	        	  if ((openflag == 0) && (MyGpsServise.StartBtnFlag == 0) && (UploadService.UPLOADSERVICE_FLAG == 0)) {
  	        		if (which == 0) {
    	  	        	Intent intent = new Intent(activity, TitleActivity.class);
		  	        	intent.putExtra("Flag", 1);
		  	        	intent.putExtra("Title_id", TitleTbList.get(position).getId());
		  	        	intent.putExtra("Index", position);
		  	            activity.startActivityForResult(intent, TITLEACTIVITY_CODE);
  	        		} else if (which == 1) {
  	        			// removeDialog discards the cached dialog so it is built again for this
  	        			// position.
  	        			removeDialog(SHOW_DELETEDIALOG);
  	        			showDialog(SHOW_DELETEDIALOG, bundle);
  	        		} else if (which == 2) {
	  	        		removeDialog(SHOW_CONTINUEDIALOG);
	  	        		showDialog(SHOW_CONTINUEDIALOG, bundle);
  	        		} else if (which == 3) {
  	        			Intent intent = new Intent(activity, AddPictureActivity.class);
  	        			intent.putExtra("Title_id", TitleTbList.get(position).getId());
  		  		        activity.startActivityForResult(intent, ADDPICTUREACTIVITY_CODE);
  	        		} else if (which == 4) {
		  	        	makeOpen(bundle);
  	        		}
  	        	  } else if ((openflag == 1) && (MyGpsServise.StartBtnFlag == 0) && (UploadService.UPLOADSERVICE_FLAG == 0)) {
 	        		if (which == 0) {
		  	        	removeDialog(SHOW_SERVERDELETEDIALOG);
		  	        	showDialog(SHOW_SERVERDELETEDIALOG, bundle);
	  	        	} else if (which == 1) {
  	        			toCommentView(position);
	  	        	} else if (which == 2) {
  	        			sendSNS(position);
	  	        	} else if (which == 3) {
	  	        		// Opens the entry's embed page in a browser, addressed by its server id as
	  	        		// the "id" query parameter.
	  	        		Uri.Builder builder = new Uri.Builder();
	  	        		builder.scheme("http");
	  	        		builder.encodedAuthority("app-server.example");
	  	        		builder.path("/embed.php");
	  	        		builder.appendQueryParameter("id", Integer.toString(TitleTbList.get(position).getServer_id()));
	  	        		Uri uri = builder.build();
	  	        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	  	        		startActivity(intent);
	  	        	} else if (which == 4) {
		  	        	removeDialog(SHOW_MAKEKMLDIALOG);
		  	        	showDialog(SHOW_MAKEKMLDIALOG, bundle);
	  	        	} else if (which == 5) {
		  	        	removeDialog(SHOW_MAKEKLMDIALOG_SIZECOMP);
		  	        	showDialog(SHOW_MAKEKLMDIALOG_SIZECOMP, bundle);
	  	        	}
  	        	  } else if ((MyGpsServise.StartBtnFlag != 0) || (UploadService.UPLOADSERVICE_FLAG != 0)) {
	  	        		showDialog(SHOW_PROHIBITDIALOG);
  	        	  }
  	        	} else if (DATA_SOURCE == 1) {
  	        		// In server mode openflag marks bookmarked entries, because the bookmark list
  	        		// is loaded with openflag 1 on every row. Item 0 therefore adds or removes the
  	        		// bookmark, and item 1 opens the comment screen.
  	        		if (openflag == 0) {
  	        			if (which == 0) {
  		  	        		doBookMark(position);
  	        			} else if (which == 1) {
	  	        			Intent intent = new Intent(activity, ContributedCommentActivity.class);
	  	        			intent.putExtra("Server_id", TitleTbList.get(position).getServer_id());
	  	        			intent.putExtra("Title", TitleTbList.get(position).getTitle());
	  	        			intent.putExtra("Author", TitleTbList.get(position).getAuthorName());
	  	        			startActivity(intent);
  	        			}
  	        		} else if (openflag == 1) {
  	        			if (which == 0) {
	  	        			delBookMark(position);
  	        			} else if (which == 1) {
	  	        			Intent intent = new Intent(activity, ContributedCommentActivity.class);
	  	        			intent.putExtra("Server_id", TitleTbList.get(position).getServer_id());
	  	        			intent.putExtra("Title", TitleTbList.get(position).getTitle());
	  	        			intent.putExtra("Author", TitleTbList.get(position).getAuthorName());
	  	        			startActivity(intent);
  	        			}
  	        		}
  	        	}
  	        }
  	    });
    	return builder;
    }
    
    /**
     * Asks whether pictures should be trimmed before publishing, then opens SelectPictureActivity
     * with the entry's picture data from the Dao. YES continues only when
     * Dao.trimingAvailableCheck returns true and otherwise shows the trim-not-available dialog. NO
     * continues with trimFlag false. Cancel does nothing.
     */
    private AlertDialog.Builder showUploadDialog(final Context context, final int position) {
    	String trim_message = getString(R.string.tabilist_uploaddialog_trimmessage);
    	String message = TitleTbList.get(position).getTitle() + "\n" + trim_message;
    	AlertDialog.Builder builder =  new AlertDialog.Builder(context);
    	    
    	builder.setTitle(R.string.tabilist_uploaddialog_trimtitle);
    	builder.setMessage(message);
	    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	    	  	mDao = new Dao(activity);
	    	  	int Title_id = TitleTbList.get(position).getId();
	    	  	
	    	  	if (mDao.trimingAvailableCheck(Title_id)) {
		    		ArrayList<CommentInfo> CommentList = mDao.getPictureData(Title_id);
    				Intent intent = new Intent(context, SelectPictureActivity.class);
    				intent.putExtra("Title_id", Title_id);
    				intent.putExtra("Index", position);
    				intent.putExtra("CommentList", CommentList);
    				intent.putExtra("Thumbnail", TitleTbList.get(position).getThumbnail());
    				intent.putExtra("trimFlag", true);
    				activity.startActivity(intent);
	    	  	} else {
	    	  	    removeDialog(SHOW_ERRORDIALOG_NOTAVAILABLETRIM);
	    	  	    showDialog(SHOW_ERRORDIALOG_NOTAVAILABLETRIM);
	    	  	}
	        }
	    });
	    builder.setNeutralButton("NO", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
		    	mDao = new Dao(activity);
		    	int Title_id = TitleTbList.get(position).getId();
		    	ArrayList<CommentInfo> CommentList = mDao.getPictureData(Title_id);
				Intent intent = new Intent(context, SelectPictureActivity.class);
				intent.putExtra("Title_id", Title_id);
				intent.putExtra("Index", position);
				intent.putExtra("CommentList", CommentList);
				intent.putExtra("Thumbnail", TitleTbList.get(position).getThumbnail());
				intent.putExtra("trimFlag", false);
				activity.startActivity(intent);
	        }
	    });
	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
	    return builder;
    }
    
    /**
     * Confirms removing a published entry from the server. The request is sent only when the saved
     * account equals the entry's author name. An empty account gets the no-account error, and any
     * other account gets the illegal-account error.
     */
    private AlertDialog.Builder showServerDeleteDialog(Context context, final int position) {
      	String message_text = getString(R.string.tabilist_showserverdeletedialog_message);
    	String message = TitleTbList.get(position).getTitle() + "\n" + message_text;
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	      
	    builder.setTitle(R.string.tabilist_showserverdeletedialog_title);
	    builder.setMessage(message);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	        	SharedPreferences mAccount = getSharedPreferences("account", MODE_PRIVATE);
	      	    String account = mAccount.getString("account", "");
	      	    if (account.equals(TitleTbList.get(position).getAuthorName())) {
	    	        Toast.makeText(activity, R.string.doing, Toast.LENGTH_SHORT).show();
	                SetServerDelete mSetServerDelete = new SetServerDelete(position); 
	    		    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		    	mSetServerDelete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    		    } else {
	    		    	mSetServerDelete.execute();
	    		    }
	      	    } else {
                    if (account.equals("")) {
                    	showDialog(SHOW_ERRORDIALOG_NOACCOUNT2);
                    } else {
                   	    showDialog(SHOW_ERRORDIALOG_ILLEGALACCOUNT);
                    }
	      	    }
	          }
	    });
	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
	    return builder;
    }
    
    /**
     * Shared builder for simple error dialogs with a fixed title, the given message and one OK
     * button.
     */
    private AlertDialog.Builder showErrorDialog(Context context, String message) {
    	AlertDialog.Builder builder =  new AlertDialog.Builder(context);
    	    
    	builder.setTitle(R.string.tabilist_errordialog_title);
    	builder.setMessage(message);
    	builder.setNegativeButton("OK", null);

    	return builder;
    }

    /**
     * Both account buttons start their account screen and finish this activity; cancel leaves the
     * list open.
     */
    private AlertDialog.Builder showAccountDialog(final Context context) {
  	    AlertDialog.Builder builder =  new AlertDialog.Builder(context);
  	    
  	    builder.setTitle(R.string.tabilist_accountdialog_title);
  	    builder.setMessage(R.string.tabilist_accountdialog_message);
  	    builder.setPositiveButton(R.string.tabilist_accountdialog_positivebutton, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	        	Intent intent = new Intent(context, NewAccountActivity.class);
	        	startActivity(intent);
	            activity.finish();  
	          }
        });
  	    builder.setNeutralButton(R.string.tabilist_accountdialog_negativebutton, new DialogInterface.OnClickListener() {
 	          @Override
 	          public void onClick(DialogInterface dialog, int which) {
 	        	Intent intent = new Intent(context, EditAccountActivity.class);
 	        	startActivity(intent);
 	            activity.finish();
 	          }
        });
  	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
  	    return builder;
    }
    
    /**
     * Server-mode menu with three choices: 0 loads the bookmark list, 1 opens the search dialog, 2
     * clears every filter and loads the full list. Choices 0 and 2 reset paging, scroll and
     * selection and drop the adapter and list, because GetListViewAsync only downloads when
     * TitleTbList is null.
     */
    private AlertDialog.Builder showMenuDialog(final Context context) {
    	AlertDialog.Builder builder =  new AlertDialog.Builder(context);
    	CharSequence[] items = null;
        items = new CharSequence[]{context.getResources().getString(R.string.tabilist_showmenudialog_bookmark),
		        context.getResources().getString(R.string.tabilist_showmenudialog_serch),
		        context.getResources().getString(R.string.tabilist_showmenudialog_back)};
	    builder.setTitle(context.getResources().getString(R.string.tabilist_showmenudialog_btn));
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	mDao = new Dao(context);
	        	if (which == 0) {
	        		gettingFlag = true;
	        		textView.setText(R.string.tabilist_minna_message_bookmark);
	        		Index = -1;
	        		firstPosition = 0;
	        		firstPositionY = 0;
	        		offSet = 0;
	    	        author = "";
	    	        type = "";
	    	        area = "";
	    	        // The bookmark filter string comes from the Dao and is sent as the "id"
	    	        // parameter of the list request.
	    	        bookmark = mDao.getBookMark();
	    	        if (adapter != null) {
	    	        	adapter.clear();
	    	        	adapter = null;
	    	        }
	    	        if (TitleTbList != null) {
	    	        	TitleTbList.clear();
	    	        	TitleTbList = null;
	    	        }
	    			TabiListProgressBar.setVisibility(View.VISIBLE);
	    	        mGetListViewAsync = new GetListViewAsync(offSet, author, type, area, bookmark);
	    	        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		    		mGetListViewAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		    	} else {
    		    		mGetListViewAsync.execute();
    		    	}
    			} else if (which == 1) {
    				removeDialog(SHOW_SERCHDIALOG);
    				showDialog(SHOW_SERCHDIALOG);
    			} else if (which == 2) {
    				gettingFlag = true;
			        textView.setText("");
	        		Index = -1;
	        		firstPosition = 0;
	        		firstPositionY = 0;
	        		offSet = 0;
	    	        author = "";
					type = "";
					area = "";
					bookmark = "";
	    	        if (adapter != null) {
	    	        	adapter.clear();
	    	        	adapter = null;
	    	        }
	    	        if (TitleTbList != null) {
	    	        	TitleTbList.clear();
	    	        	TitleTbList = null;
	    	        }
	    			TabiListProgressBar.setVisibility(View.VISIBLE);
	        		mGetListViewAsync = new GetListViewAsync(offSet, author, type, area, bookmark);
	    	        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		    		mGetListViewAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		    	} else {
    		    		mGetListViewAsync.execute();
    		    	}
    			}
	        }
	    });
    	return builder;
    }
    
    /**
     * Collects author, area and type filters and starts a fresh first-page download with them.
     * Author and area are trimmed of surrounding spaces, and the bookmark filter is cleared so the
     * two filters never combine.
     */
    private AlertDialog.Builder showSerchDialog(final Context context) {
	    LayoutInflater dialogInflater = LayoutInflater.from(context);
	    final View dialogView = dialogInflater.inflate(R.layout.tabilist_serchdialog_view, null);
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	      
	    builder.setTitle(R.string.tabilist_showserchdialog_title);
	    builder.setView(dialogView);
	    builder.setPositiveButton(R.string.tabilist_showserchdialog_positivebtn, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	        	gettingFlag = true;
	        	textView.setText(R.string.tabilist_minna_message_serch);
	            EditText mAuthor = (EditText)dialogView.findViewById(R.id.tabilist_serchdialog_view_author);
	    	    EditText mArea = (EditText)dialogView.findViewById(R.id.tabilist_serchdialog_view_area);
	    	    Spinner mType = (Spinner)dialogView.findViewById(R.id.tabilist_serchdialog_view_type);
	    	    Index = -1;
		        firstPosition = 0;
		        firstPositionY = 0;
	    	    bookmark = "";
				offSet = 0;
		        author = mAuthor.getText().toString();
				area = mArea.getText().toString();
				author = author.trim();
				area = area.trim();
				// Spinner position 0 means any type and sends an empty type. Positions 1 to 7 are
				// sent as their number, so position 3 sends "3". A position above 7 leaves type as
				// it was.
				int index = mType.getSelectedItemPosition();
				switch (index) {
				  case 0:
					type = "";
					break;
				  case 1:
					type = Integer.toString(index);
					break;
				  case 2:
					type = Integer.toString(index);
					break;
				  case 3:
					type = Integer.toString(index);
					break;
				  case 4:
					type = Integer.toString(index);
					break;
				  case 5:
					type = Integer.toString(index);
					break;
				  case 6:
					type = Integer.toString(index);
					break;
				  case 7:
					type = Integer.toString(index);
					break;
				}
		        // adapter.clear empties the list the adapter was built on, which is TitleTbList
		        // itself, so the old rows disappear until the new page arrives.
		        if (adapter != null) {
		        	adapter.clear();
		        	adapter = null;
		        }
		        if (TitleTbList != null) {
		        	TitleTbList.clear();
		        	TitleTbList = null;
		        }
				TabiListProgressBar.setVisibility(View.VISIBLE);
	            mGetListViewAsync = new GetListViewAsync(offSet, author, type, area, bookmark);
    	        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    		mGetListViewAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    	} else {
		    		mGetListViewAsync.execute();
		    	}
	          }
	    });

	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
	    return builder;
    }
    
    /**
     * Deletes a local entry. The positive button removes the database record and the entry's
     * picture folder; the neutral button removes only the record. Both then reset the selection
     * and scroll state and reload the list from the database.
     */
    private AlertDialog.Builder showDeleteDialog(final Context context, final int position) {
        // Title_id is read when the dialog is built, so the buttons act on that entry even if
        // positions change before a button is pressed.
        final int Title_id = TitleTbList.get(position).getId();
	    AlertDialog.Builder builder =  new AlertDialog.Builder(context);
	    
	    builder.setTitle(R.string.tabilist_showdeletedialog_title);
	    builder.setMessage("[" + TitleTbList.get(position).getTitle() + "]\n"
      	      + getString(R.string.tabilist_showdeletedialog_message));
	    builder.setPositiveButton(R.string.commentlist_deletedialog_positive, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
          	    if (mDao.deleteTabi(Title_id)) {
          		    Index = -1;
          		    firstPosition = 0;
          		    firstPositionY = 0;
      		    	boolean deleteFlag = true;
                    // The folder is the first storage path, then folder_name, then the Title_id.
                    // Failing to delete it only changes the toast, because the record is already
                    // gone.
                    String folderPath = StorageCheck.getStoragePaths(activity).get(0)
                    		+ "/" + getString(R.string.folder_name) + "/" + Title_id + "/";
                    File file = new File(folderPath);
                    try {
                        deleteFlag = delete(file);
      		    	} catch (Exception e) {
      		    		deleteFlag = false;
      		    	}
          		    if (deleteFlag) {
      		    		Toast.makeText(context, R.string.tabilist_showdeletedialog_success, Toast.LENGTH_SHORT).show();
          		    } else {
          		    	Toast.makeText(context, R.string.tabilist_showdeletedialog_picture_false, Toast.LENGTH_SHORT).show();
          		    }
          		    // Nulling TitleTbList makes GetListViewAsync read the list again from the Dao
          		    // in local mode.
          		    if (TitleTbList != null) {
                        TitleTbList.clear();
                        adapter.clear();
                        TitleTbList = null;
                        adapter = null;
                        mGetListViewAsync = new GetListViewAsync(offSet, author, type, area, bookmark);
            		    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            		    	mGetListViewAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            		    } else {
            		    	mGetListViewAsync.execute();
            		    }
          		    }
                } else {
          		    Toast.makeText(context, R.string.tabilist_showdeletedialog_false, Toast.LENGTH_SHORT).show();
                }
              }
          });
	    builder.setNeutralButton(R.string.commentlist_deletedialog_neutral, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
          	      if (mDao.deleteTabi(Title_id)) {
          		      Index = -1;
          		      firstPosition = 0;
          		      firstPositionY = 0;
        		      Toast.makeText(context, R.string.tabilist_showdeletedialog_success, Toast.LENGTH_SHORT).show();
        		      if (TitleTbList != null) {
                          TitleTbList.clear();
                          adapter.clear();
                          TitleTbList = null;
                          adapter = null;
                          mGetListViewAsync = new GetListViewAsync(offSet, author, type, area, bookmark);
            		      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            		    	  mGetListViewAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            		      } else {
            		    	  mGetListViewAsync.execute();
            		      }
        		      }
                  } else {
        		    Toast.makeText(context, R.string.tabilist_showdeletedialog_false, Toast.LENGTH_SHORT).show();
                  }
              }
        });
	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
	    return builder;
    }
    
    /**
     * Confirms continuing an entry and opens MyMapView with its local id.
     */
    private AlertDialog.Builder showContinueDialog(final Context context, final int position) {
	    AlertDialog.Builder builder =  new AlertDialog.Builder(context);
	    
	    builder.setTitle(R.string.tabilist_continuationdialog_title);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
      	    Intent intent = new Intent(activity, MyMapView.class);
      	    intent.putExtra("Title_id", TitleTbList.get(position).getId());
      	    context.startActivity(intent);
          }
        });
	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
	    return builder;
    }
    
    /**
     * Asks for a file name and starts MakeKmlAsync with the entry's server id, title, type label
     * and area. The last argument is 1 here and compSize in the variant below.
     */
    private AlertDialog.Builder showMakeKmlDialog(final Context context, final int position) {
    	final EditText edit = new EditText(activity);
    	edit.setHint(R.string.tabilist_showmakekmldailog_hint);
	    AlertDialog.Builder builder =  new AlertDialog.Builder(context);
	    builder.setTitle(R.string.tabilist_showmakeklmdialog_title);
	    builder.setMessage(R.string.tabilist_showmakeklmdialog_message);
	    builder.setView(edit);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {      	
        	Toast.makeText(activity, R.string.tabilist_kmlmaking, Toast.LENGTH_SHORT).show();
            MakeKmlAsync mMakeKmlAsync = new MakeKmlAsync(edit.getText().toString(), TitleTbList.get(position).getServer_id(),
            		TitleTbList.get(position).getTitle(), getTypeText(TitleTbList.get(position).getType()), TitleTbList.get(position).getArea(), activity, 1);
        	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		mMakeKmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
            	mMakeKmlAsync.execute();
            }
          }
        });
	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
	    return builder;
    }
    
    /**
     * Same as showMakeKmlDialog except that compSize, not 1, is passed to MakeKmlAsync;
     * createDialog always calls it with 10.
     */
    private AlertDialog.Builder showMakeKmlSizeCompDialog(final Context context, final int position, final int compSize) {
    	final EditText edit = new EditText(activity);
    	edit.setHint(R.string.tabilist_showmakekmldailog_hint);
	    AlertDialog.Builder builder =  new AlertDialog.Builder(context);
	    builder.setTitle(R.string.tabilist_showmakeklmdialog_title);
	    builder.setMessage(R.string.tabilist_showmakeklmdialog_message);
	    builder.setView(edit);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {      	
        	Toast.makeText(activity, R.string.tabilist_kmlmaking, Toast.LENGTH_SHORT).show();
            MakeKmlAsync mMakeKmlAsync = new MakeKmlAsync(edit.getText().toString(), TitleTbList.get(position).getServer_id(),
            		TitleTbList.get(position).getTitle(), getTypeText(TitleTbList.get(position).getType()), TitleTbList.get(position).getArea(), activity, compSize);
        	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		mMakeKmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
            	mMakeKmlAsync.execute();
            }
          }
        });
	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
	    return builder;
    }

    /**
     * Shown whenever an action is blocked because recording has started or an upload is running.
     */
    private AlertDialog.Builder showProhibitDialog(Context context) {
    	AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
	    builder.setTitle(R.string.tabilist_editlist_prohibitdialog_title);
	    builder.setMessage(R.string.tabilist_editlist_prohibitdialog_message);
	    builder.setPositiveButton("OK", null);
	    return builder;
    }
    
    private AlertDialog.Builder showProhibitAccountDialog(Context context) {
    	AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
	    builder.setTitle(R.string.tabilist_editlist_prohibitdialog_title);
	    builder.setMessage(R.string.tabilist_editlist_prohibitaccountdialog_message);
	    builder.setPositiveButton("OK", null);
	    return builder;
    }
    
    /**
     * Shown by MakeKmlAsync when MakeKml reports success.
     */
    private AlertDialog.Builder showKlmSuccessDialog(Context context) {
    	AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
	    builder.setTitle(R.string.tabilist_showklmsuccessdialog_title);
	    builder.setMessage(R.string.tabilist_showklmsuccessdialog_message);
	    builder.setPositiveButton("OK", null);
	    return builder;
    }
    
    /**
     * Offered when sharing is chosen for an unpublished entry. OK enters the same publish flow as
     * the publish button through makeOpen.
     */
    private AlertDialog.Builder showFalseSNSDialog(Context context, final int position) {
    	AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
	    builder.setTitle(R.string.tabilist_showfalsesnsdialog_title);
	    builder.setMessage(R.string.tabilist_showfalsesnsdialog_message);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
        	makeOpen(bundle);
          }
        });
	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
	    return builder;
    }
    
    /**
     * Offered when comments are chosen for an unpublished local entry. OK starts the publish flow
     * through makeOpen.
     */
    private AlertDialog.Builder showFalseCommentDialog(Context context, final int position) {
    	AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
	    builder.setTitle(R.string.tabilist_showfalsecommentdialog_title);
	    builder.setMessage(R.string.tabilist_showfalsecommentdialog_message);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
        	makeOpen(bundle);
          }
        });
	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
	    return builder;
    }
    
    /**
     * Shown by makeOpen when no account is saved. OK leads to the account dialog, or to the
     * prohibit-account dialog while an upload runs.
     */
    private AlertDialog.Builder showOpenDialog(Context context) {
    	AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
	    builder.setTitle(R.string.tabilist_uploaddialog_title);
 	    builder.setMessage(R.string.tabilist_no_account_message);
 	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (UploadService.UPLOADSERVICE_FLAG == 0) {
        	    showDialog(SHOW_ACCOUNTDIALOG);
    	    } else {
    	    	showDialog(SHOW_PROHIBITACCOUNTDIALOG);
    	    }
          }
        });
 	    builder.setNegativeButton(R.string.tabilist_showdialog_cancel, null);
        return builder;
    }
    
    /**
     * Deletes a file or a folder tree and reports whether the given path itself was deleted. Child
     * results are not checked directly, but a folder that still holds files is not deleted, so a
     * child failure still ends in false. A missing path gives false.
     */
    private boolean delete(File path) {
    	if (!path.exists()) {
    		return false;
    	}
    	if (path.isFile()) {
    		return path.delete();
    	}
    	if (path.isDirectory()) {
    	    File[] files = path.listFiles();
    		for (int i = 0; i < files.length; i++) {
    			delete(files[i]);
    		}
    		return path.delete();
    	}
        return false;
    }
     
    /**
     * Maps a type number to its label in R.array.type_list. Values 0 to 7 pick that entry, so 3
     * gives typelist[3], and any other value falls back to entry 0. The array therefore needs at
     * least eight entries.
     */
    private String getTypeText(int type) {
    	String[] typelist = getResources().getStringArray(R.array.type_list);
    	String item = "";
    	switch (type) {
          case 0:
            item = typelist[0];
            break;
          case 1:
            item = typelist[1];
            break;
          case 2:
            item = typelist[2];
            break;
          case 3:
            item = typelist[3];
            break;
          case 4:
            item = typelist[4];
            break;
          case 5:
            item = typelist[5];
            break;
          case 6:
            item = typelist[6];
            break;
          case 7:
            item = typelist[7];
            break;
          default:
            item = typelist[0];
            break;
    	}
    	return item;  	
    }
    
    /**
     * Returns the published label for openFlag 1 and an empty string for every other value,
     * including 2.
     */
    private String getOpenFlagText(int openFlag) {
    	String text = "";
    	if (openFlag == 1) {
    		text = getString(R.string.tabilist_openflag_text);
    	}
    	else {
    		text = "";
    	}
    	return text;
    }

    // Crops the bitmap to a centered square
    private Bitmap imageTrim(Bitmap bitmap) {
    	int width = bitmap.getWidth();
    	int height = bitmap.getHeight();
    	// Example: a 400 x 300 bitmap gives size 300 and a crop starting at (50, 0), removing 50
    	// pixels from each side.
    	int size = Math.min(width, height);
    	Matrix matrix = new Matrix();
    	return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size, matrix, true);
    }
        
    /**
     * Applies upload results to the list in local mode. The extras carry a row index and a success
     * flag, plus, on success, the server id and account name that mark the row as published; on
     * failure the row returns to openflag 0. The scroll position is captured before the adapter is
     * reset and restored after.
     */
    class MyReceiver extends BroadcastReceiver{

    	@Override
    	public void onReceive(Context context, Intent intent) {
    	    if (DATA_SOURCE == 0) {
	    		Bundle bundle = intent.getExtras();
	       	    boolean flag = bundle.getBoolean("Flag");
	       	    int index = bundle.getInt("Index");
	       	    int server_id = bundle.getInt("Server_id");
	       	    String account = bundle.getString("account");
	    		if (flag) {
	    	        // index is used directly as a TitleTbList position, so the list must hold that
	    	        // entry when the broadcast arrives.
	    	        TitleTbInfo item = TitleTbList.get(index);
	    	        item.setOpenflag(1);
	    	        item.setServer_id(server_id);
	    	        item.setAuthorName(account);
		    		TitleTbList.set(index, item);
		    		firstPosition = listView.getFirstVisiblePosition();
					firstPositionY = listView.getChildAt(0).getTop();
		    		listView.setAdapter(adapter);
	    			listView.setSelectionFromTop(firstPosition, firstPositionY);
		    		// Clearing the flag keeps the next onResume from discarding the list that was
		    		// just updated in place.
		    		UPLOAD_SUCCESS_FLAG = false;
	    		} else {
	    	        TitleTbInfo item = TitleTbList.get(index);
	    	        item.setOpenflag(0);
		    		TitleTbList.set(index, item);
		    		firstPosition = listView.getFirstVisiblePosition();
					firstPositionY = listView.getChildAt(0).getTop();
		    		listView.setAdapter(adapter);
	    			listView.setSelectionFromTop(firstPosition, firstPositionY);
	    		}
    	    }
    	}
    }
    
	/**
	 * Renders one TitleTbInfo per row and wires the row's click, long click and four text buttons.
	 * Each handler first records the scroll position and Index so later adapter resets return to
	 * the same place. The textViewResourceId argument is ignored and 0 goes to the superclass,
	 * because getView inflates its own layout.
	 */
	class CustomAdapter extends ArrayAdapter<TitleTbInfo> {
		
		private LayoutInflater mInflater = null;
		
		public CustomAdapter(Context context, int textViewResourceId, List<TitleTbInfo> listItems) {
			super(context, 0, listItems);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
	    public View getView(final int position, View view, ViewGroup parent) {
	      // Rows are recycled: a reused view keeps its old listeners, texts and layout params
	      // until they are set again below.
	      if (view == null) {
	        view = mInflater.inflate(R.layout.tabilist_listitem, null);
	      }
	      
	      final TitleTbInfo item = getItem(position);
	      final LinearLayout layout = (LinearLayout)view.findViewById(R.id.tabilistlistitem_linearLayout);
	      final LinearLayout layoutTitle = (LinearLayout)view.findViewById(R.id.tabilistitem_titleLayout);
	      final LinearLayout layoutButton = (LinearLayout)view.findViewById(R.id.tabilistitem_buttonLayout);
	      final TextView textBtn1 = (TextView)view.findViewById(R.id.tabilistitem_textbtn1);
	      final TextView textBtn2 = (TextView)view.findViewById(R.id.tabilistitem_textbtn2);
	      final TextView textBtn3 = (TextView)view.findViewById(R.id.tabilistitem_textbtn3);
	      final TextView textBtn4 = (TextView)view.findViewById(R.id.tabilistitem_textbtn4);
	      // The server id tag marks which entry this button belongs to. GetCommentCountAsync
	      // compares it before writing a count, just as GetBitmapAsync compares the image tag set
	      // further down.
	      textBtn4.setTag(item.getServer_id());
      	  layout.setBackgroundColor(Color.WHITE);
      	  layoutTitle.setBackgroundColor(Color.WHITE);
      	  layoutButton.setBackgroundColor(Color.LTGRAY);
      	  TextView title = (TextView)view.findViewById(R.id.tabilist_title);
      	  title.setBackgroundColor(Color.parseColor("#8b4513"));
      	  title.setTextColor(Color.WHITE);
      	  textBtn1.setBackgroundColor(Color.WHITE);
	      textBtn2.setBackgroundColor(Color.WHITE);
	      textBtn3.setBackgroundColor(Color.WHITE);
	      textBtn4.setBackgroundColor(Color.WHITE);
	      textBtn1.setTextColor(Color.BLACK);
	      textBtn2.setTextColor(Color.BLACK);
	      textBtn3.setTextColor(Color.BLACK);
	      textBtn4.setTextColor(Color.BLACK);
	      // A row click highlights the row and opens LogMapView for the entry. In local mode, an
	      // entry whose id equals MyGpsServise.Title_id shows the recording dialog instead.
	      layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View clickedView) {
  				layout.setBackgroundColor(Color.rgb(240, 179, 37));
  				layoutTitle.setBackgroundColor(Color.rgb(240, 179, 37));
  				layoutButton.setBackgroundColor(Color.rgb(240, 179, 37));
				firstPosition = listView.getFirstVisiblePosition();
	    		firstPositionY = listView.getChildAt(0).getTop();
	    		  
		        Index = position;
		        // A position equal to the list size names no entry, so it is ignored.
		        if ((position != -1) && (position != TitleTbList.size())) {
		          if (DATA_SOURCE == 0) {
		        	  if (TitleTbList.get(position).getId() != MyGpsServise.Title_id) {
		                int Title_id = TitleTbList.get(position).getId();
		                int openflag = TitleTbList.get(position).getOpenflag();
		                Intent intent = new Intent(activity, LogMapView.class);
		    	        intent.putExtra("Title_id", Title_id);
		    	        intent.putExtra("OpenFlag", openflag);
		    	        activity.startActivity(intent);
		        	  } else {
		        		showDialog(SHOW_RECORDINGDIALOG);
		        	  }
		        	} else if (DATA_SOURCE == 1) {
			          int Title_id = TitleTbList.get(position).getId();
			          int openflag = TitleTbList.get(position).getOpenflag();
			          Intent intent = new Intent(activity, LogMapView.class);
				      intent.putExtra("Title_id", Title_id);
				      intent.putExtra("OpenFlag", openflag);
				      activity.startActivity(intent);
		        	}
				}
			}
	      });
	      // A long click opens the item menu for this position; returning true consumes the event
	      // so no click follows.
	      layout.setOnLongClickListener(new View.OnLongClickListener(){
			  @Override
			  public boolean onLongClick(View v) {
				firstPosition = listView.getFirstVisiblePosition();
			    firstPositionY = listView.getChildAt(0).getTop();
				Index = position;
			    if ((position != -1) && (position != TitleTbList.size())) {
				  Bundle bundle = new Bundle();
		          bundle.putInt("position", position);
		          removeDialog(SHOW_ITEMMENUDIALOG);
	    	      showDialog(SHOW_ITEMMENUDIALOG, bundle);
	            }
			    return true;
			  }
	      });
	      // The first button opens the item menu in local mode. In server mode it removes the
	      // bookmark when openflag is 1 and adds one otherwise.
	      textBtn1.setOnClickListener(new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {
  				firstPosition = listView.getFirstVisiblePosition();
		    	firstPositionY = listView.getChildAt(0).getTop();
  			    Index = position;
  			  if ((position != -1) && (position != TitleTbList.size())) {
			    if (DATA_SOURCE == 0) {  			    	
			      Bundle bundle = new Bundle();
				  bundle.putInt("position", position);
			      removeDialog(SHOW_ITEMMENUDIALOG);
		    	  showDialog(SHOW_ITEMMENUDIALOG, bundle);
			      } else if ((DATA_SOURCE == 1) && (TitleTbList.get(position).getOpenflag() == 1)) {
			    	delBookMark(position);
			      } else if (DATA_SOURCE == 1){
			    	doBookMark(position);
				  }
  			    }
			  }
	      });
	      // The touch listeners only grey the label while it is pressed and return false, so the
	      // click listeners still receive the touch.
	      textBtn1.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()){
				  case MotionEvent.ACTION_DOWN:
					textBtn1.setTextColor(Color.LTGRAY);
					break;
				  case MotionEvent.ACTION_UP:
					textBtn1.setTextColor(Color.BLACK);
					break;
				  }
				return false;
			}
	      });
	      // The second button publishes an unpublished entry through makeOpen. For a published
	      // entry it asks about server deletion, unless recording or uploading blocks it.
	      textBtn2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			  firstPosition = listView.getFirstVisiblePosition();
			  firstPositionY = listView.getChildAt(0).getTop();
			  Index = position;		
			  Bundle bundle = new Bundle();
			  bundle.putInt("position", position);
			  if (TitleTbList.get(position).getOpenflag() == 0) {
			    makeOpen(bundle);
			  } else if (TitleTbList.get(position).getOpenflag() == 1) {
		        if ((MyGpsServise.StartBtnFlag == 0) && (UploadService.UPLOADSERVICE_FLAG == 0)) {
		          removeDialog(SHOW_SERVERDELETEDIALOG);
	    	      showDialog(SHOW_SERVERDELETEDIALOG, bundle);
				} else {
					showDialog(SHOW_PROHIBITDIALOG);
				}
			  }
			}
		  });
	      textBtn2.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()){
				  case MotionEvent.ACTION_DOWN:
					textBtn2.setTextColor(Color.LTGRAY);
					break;
				  case MotionEvent.ACTION_UP:
					textBtn2.setTextColor(Color.BLACK);
					break;
				  }
				return false;
			}
	      });
	      // The third button shares a published entry, or offers publishing first for an
	      // unpublished one.
	      textBtn3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			  firstPosition = listView.getFirstVisiblePosition();
			  firstPositionY = listView.getChildAt(0).getTop();
			  Index = position;		
			  Bundle bundle = new Bundle();
			  bundle.putInt("position", position);
			  if (TitleTbList.get(position).getOpenflag() == 0) {
			    removeDialog(SHOW_FALSESNSDIALOG);
		   	    showDialog(SHOW_FALSESNSDIALOG, bundle);
			  } else if (TitleTbList.get(position).getOpenflag() == 1) {
				sendSNS(position);
			  }
			}
		  });
	      textBtn3.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()){
				  case MotionEvent.ACTION_DOWN:
					textBtn3.setTextColor(Color.LTGRAY);
					break;
				  case MotionEvent.ACTION_UP:
					textBtn3.setTextColor(Color.BLACK);
					break;
				  }
				return false;
			}
	      });
	      // The fourth button offers publishing for an unpublished local entry; every other case
	      // goes to toCommentView, which applies its own blocking checks.
	      textBtn4.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			  firstPosition = listView.getFirstVisiblePosition();
			  firstPositionY = listView.getChildAt(0).getTop();
			  Index = position;		
			  Bundle bundle = new Bundle();
			  bundle.putInt("position", position);
			  if ((DATA_SOURCE == 0) && (TitleTbList.get(position).getOpenflag() == 0)) {
			    removeDialog(SHOW_FALSECOMMENTDIALOG);
		   	    showDialog(SHOW_FALSECOMMENTDIALOG, bundle);
			  } else {
				toCommentView(position);
			  }
			}
		  });
	      textBtn4.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()){
				  case MotionEvent.ACTION_DOWN:
					textBtn4.setTextColor(Color.LTGRAY);
					break;
				  case MotionEvent.ACTION_UP:
					textBtn4.setTextColor(Color.BLACK);
					break;
				  }
				return false;
			}
	      });
	      if (DATA_SOURCE == 0) {
	    	  if (item.getOpenflag() == 0) {
	    	    textBtn1.setText(R.string.tabilist_listitem_button_menu);
	    		textBtn2.setText(R.string.tabilist_listitem_button_open);
	    		textBtn3.setText(R.string.tabilist_listitem_button_sns);
	    		textBtn4.setText(R.string.tabilist_listitem_button_comment);
	    	  } else if (item.getOpenflag() == 1) {
	    		textBtn1.setText(R.string.tabilist_listitem_button_menu);
	    		textBtn2.setText(R.string.tabilist_listitem_button_private);
	    		textBtn3.setText(R.string.tabilist_listitem_button_sns);
	    		textBtn4.setText(R.string.tabilist_listitem_button_comment);
	    	  }
	      } else if (DATA_SOURCE == 1) {
    		  // Server mode has no publish or share buttons. Width 0 with weight 0 collapses them
    		  // so the other two buttons share the row.
    		  textBtn2.setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
    		  textBtn3.setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
	    	  if (item.getOpenflag() == 0) {
		    	textBtn1.setText(R.string.tabilist_listitem_button_bookmark);
		    	textBtn4.setText(R.string.tabilist_listitem_button_comment);
	    	  } else if (item.getOpenflag() == 1) {
		    	textBtn1.setText(R.string.tabilist_listitem_button_disbookmark);
		    	textBtn4.setText(R.string.tabilist_listitem_button_comment);
	    	  }
	      }            
	      
	      String date = "";
	      String type = "";
	      String area = "";
	      String status = "";
	      date = getString(R.string.tabilist_listitem_date);
          // The entry being recorded shows the recording label instead of a date.
          if (item.getId() == MyGpsServise.Title_id) {
        	date += getString(R.string.tabilist_under_record);
          } else {
        	SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy/MM/dd");
		    date += simpleFormat.format(item.getDate()); 
          }
          type = getString(R.string.tabilist_listitem_type) + getTypeText(item.getType());
          area = getString(R.string.tabilist_listitem_area) + item.getArea();
          if (DATA_SOURCE == 0) {
        	status = getString(R.string.tabilist_listitem_status1);
            // An entry matching UploadService.Title_id shows the uploading message. Otherwise
            // openflag 1 adds the published label and author name, and openflag 2 replaces the
            // whole status with the uploading message.
            if (item.getId() == UploadService.Title_id) {
          	  status += getString(R.string.tabilist_uploading_message);
            } else {
              status += getOpenFlagText(item.getOpenflag());
              if (item.getOpenflag() == 1) {
            	status += "(" + item.getAuthorName() + ")"; 
              } else if (item.getOpenflag() == 2) {
            	status = getString(R.string.tabilist_uploading_message);
              }
            }
          } else if (DATA_SOURCE == 1) {
        	status = getString(R.string.tabilist_listitem_status2) + item.getAuthorName();
          }
	      
          ((TextView)view.findViewById(R.id.tabilist_title)).setText(item.getTitle());
	      ((TextView)view.findViewById(R.id.tabilist_date)).setText(date);
	      ((TextView)view.findViewById(R.id.tabilist_type)).setText(type);
	      ((TextView)view.findViewById(R.id.tabilist_area)).setText(area);
	      ((TextView)view.findViewById(R.id.tabilist_openflag)).setText(status);
	      final ProgressBar mProgressBar = (ProgressBar)view.findViewById(R.id.tabilist_bitmap_progressbar);
	      mProgressBar.setVisibility(View.VISIBLE);
	      final ImageView imageView = (ImageView)view.findViewById(R.id.tabilist_imageView);
	      // A placeholder image and a visible spinner stay until GetBitmapAsync delivers the
	      // thumbnail. The image tag must be set before the task is built, because its constructor
	      // reads the tag.
	      Bitmap no_image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.load_picture);
	      imageView.setImageBitmap(no_image);
	      imageView.setTag(item.getId());
	      mGetBitmapAsync = new GetBitmapAsync(item.getId(), item.getThumbnail(), imageView, mProgressBar);
	  	  mGetBitmapAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          // Comment counts are fetched only for entries that have a server id in use: published
          // local entries and every server entry.
          if (((DATA_SOURCE == 0) && (item.getOpenflag() == 1)) || (DATA_SOURCE == 1)) {
  	        mGetCommentCountAsync = new GetCommentCountAsync(item.getServer_id(), textBtn4);
  	        mGetCommentCountAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          }
	      
	      return view;
	    }
	  }
	
	/**
	 * Fills TitleTbList and installs a new adapter. doInBackground returns a marker: "NOT_NULL"
	 * when a list is already held, "OK" in local mode so the Dao query runs in onPostExecute, or
	 * the raw server response in server mode. onPostExecute turns the marker into a list, rebuilds
	 * the adapter, restores the scroll position and clears gettingFlag.
	 */
	class GetListViewAsync extends AsyncTask<String, Integer, String>{
		
		/**
		 * Filter values are copied when the task is built, so later changes to the activity fields
		 * do not affect this request.
		 */
		private int mOffSet = 0;
		private String mAuthor = "";
		private String mType = "";
		private String mArea = "";
		private String mBookmark = "";
		
		public GetListViewAsync(int offSet, String author, String type, String area, String bookmark) {
			mOffSet = offSet;
			mAuthor = author;
			mType = type;
			mArea = area;
			mBookmark = bookmark;
		}
		
	    @Override
	    protected String doInBackground(String... params) {
	    	String msg = "";
    		String url = "";
    		if (TitleTbList == null) {
               if (DATA_SOURCE == 0) {
                   return "OK";
               } else if (DATA_SOURCE == 1) {
           	       // First-page request with the current filters; the bookmark string is sent as
           	       // "id" and the offset is the one given to the constructor.
           	       Uri.Builder builder = new Uri.Builder();
           	       builder.scheme("https");  
                   builder.encodedAuthority("app-server.example");  
                   builder.path("/sp_app/get_titletbinfo.php");
                   builder.appendQueryParameter("author", mAuthor);
                   builder.appendQueryParameter("type", mType);
                   builder.appendQueryParameter("type", mType);
                   builder.appendQueryParameter("area", mArea);
                   builder.appendQueryParameter("id", mBookmark);
                   builder.appendQueryParameter("offset", Integer.toString(mOffSet));
                   url = builder.build().toString();
                   msg = HttpClient.getStringFromNetWork(url);
               }
    		} else {
    		   msg = "NOT_NULL";	
    		}
		    return msg;
	    } 	
		    
	    @Override
	    protected void onPostExecute(String msg) {
	        super.onPostExecute(msg);
	        if (msg.equals("OK")) {
		    	// The local list is read on the UI thread here.
		    	TitleTbList = mDao.getTitleDBList();
		    } else if (msg.equals("NOT_NULL")) {
		    } else {
			   // A response of "0" means no entries match. An empty string means the request
			   // failed and also shows the network error dialog. Both leave an empty list so the
			   // code below still runs.
			   if (msg.equals("0")){
			       TitleTbList = new ArrayList<TitleTbInfo>();
		       } else {
		    	   if (msg.equals("")) {
		    		   showDialog(SHOW_ERRORDIALOG_NETWORK);
		    		   TitleTbList = new ArrayList<TitleTbInfo>();
		    	   } else {
				       TitleTbList = TitleTbListXmlParser.parser(msg);
				       // In bookmark mode every returned entry gets openflag 1, which the rows and
				       // menus read as bookmarked.
				       if (!mBookmark.equals("")) {
				    	   for (int i = 0; i < TitleTbList.size(); i++) {
				    	       TitleTbInfo item = TitleTbList.get(i);
				    	       item.setOpenflag(1);
		    		    	   TitleTbList.set(i, item);
		    		       }
		    		   }
				       // The next AddList request starts at offset 10, the same step AddList adds
				       // for each page.
				       offSet = 10;
		    	   }
		       }
		    }
	        
	        // An empty list shows a toast for the current mode but still gets an adapter, so old
	        // rows are replaced.
	        if (TitleTbList.size() == 0) {
	        	if (DATA_SOURCE == 0) {
	        	Toast.makeText(activity, R.string.activitytabilog_nolog_title, Toast.LENGTH_LONG).show();
	        	}
	        	if (DATA_SOURCE == 1) {
	            Toast.makeText(activity, R.string.tabilist_otherslist_nolist, Toast.LENGTH_LONG).show();
	        	}
	        }
	        
  		    // The adapter wraps TitleTbList itself, so edits made to the list elsewhere appear
  		    // once the adapter is reset or notified.
  		    adapter = new CustomAdapter(activity, 0, TitleTbList);
	   	    // The footer is attached only when more pages may exist (offSet not -1) and the list
	   	    // is not empty. Removing it first keeps a reload from adding a second copy.
	   	    if(DATA_SOURCE == 1 && offSet != -1 && TitleTbList.size() != 0) {
 			    listView.removeFooterView(addListFooter);
 			    listView.addFooterView(addListFooter);
	    	}
	        listView.setAdapter(adapter);
	        // Clearing gettingFlag only after the adapter is set lets onScroll start paging from a
	        // complete first page.
	        gettingFlag = false;
	        listView.setSelectionFromTop(firstPosition, firstPositionY);
	        TabiListProgressBar.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Loads one row thumbnail off the UI thread. Local entries come from the entry's picture
	 * folder, using the EXIF thumbnail when present and otherwise a down-sampled decode, then
	 * rotated. Server entries come from ImageCacheTabilist, or are downloaded and cached. The
	 * result is applied only if the ImageView still has the tag it had when the task was created.
	 */
	class GetBitmapAsync extends AsyncTask<String, Integer, Bitmap> {
		private int mId = 0;
		private String mThumbnail = "";
		private ImageView mImageView = null;
		private ProgressBar mProgressBar = null;
		private String mTag = "";
		
		public GetBitmapAsync(int id, String thumbnail, ImageView imageView, ProgressBar progressBar) {
			mId = id;
			mThumbnail = thumbnail;
			mImageView = imageView;
			mTag = mImageView.getTag().toString();
			mProgressBar = progressBar;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap mBitmap = null;
			if (DATA_SOURCE == 0) {
		        String path = StorageCheck.getStoragePaths(activity).get(0)
		        		+ "/" + getString(R.string.folder_name) + "/" + mId + "/" + mThumbnail;
				File file = new File(path);
				 
			    // Three cases: an existing named file is decoded, a named file that is missing
			    // gives no_picture, and an empty thumbnail name gives no_image.
			    if(file.exists() && mThumbnail.length() != 0) {
			    	ExifInterface mExifInterface = null;
			    	try {
					    mExifInterface = new ExifInterface(path);
					} catch (IOException e) {
					}
			        // If ExifInterface throws IOException it stays null, and the code falls
			        // through to a full decode of the file.
			        byte[] thumbnail = mExifInterface != null ? mExifInterface.getThumbnail() : null;

			        // Bitmapを生成する
			        if (thumbnail != null) {
			    	    mBitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
			        } else {
					    BitmapFactory.Options options = new BitmapFactory.Options();
				        options.inJustDecodeBounds = true;
			    	    BitmapFactory.decodeFile(path, options );
			    	    int height = options.outHeight;
			    	    int width = options.outWidth;
			    	    // The sample size is the smaller of height and width divided by density *
			    	    // 100. Example: density 2.0 makes the target 200; a 1600 x 1200 image
			    	    // gives 8 and 6, so 6 is used, which the decoder rounds down to 4. Images
			    	    // smaller than the target give 0, which the decoder treats as 1.
			    	    int samplesizeH = height / Math.round(density * 100);
			    	    int samplesizeW = width / Math.round(density * 100);
			    	    int samplesize = (samplesizeH < samplesizeW)?samplesizeH:samplesizeW;
			    	    options.inJustDecodeBounds = false;
				        options.inSampleSize = samplesize;
			    	    mBitmap = BitmapFactory.decodeFile(path, options);
			    	    if (mBitmap == null) {
			    	    	mBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_picture);
			    	    }
			        }
			        // The value from CommentList.getOrientation is used as the postRotate angle in
			        // degrees, for the EXIF thumbnail and the decoded file alike.
			        int orientation = CommentList.getOrientation(path);
					int width = mBitmap.getWidth();
					int height = mBitmap.getHeight();
					Matrix matrix = new Matrix();
					matrix.postRotate(orientation);
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
			    } else if(!file.exists() && mThumbnail.length() != 0) {
			    	mBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_picture);         	
			    } else {
			    	mBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image);
			    }
			} else if (DATA_SOURCE == 1) {
		    	// The cache key is the id, a dot and the thumbnail name; a failed download is not
		    	// cached, so it is tried again on the next bind.
		    	mBitmap = ImageCacheTabilist.getImage(Integer.toString(mId) + "." + mThumbnail);
		    	if (mBitmap == null) {
		    		mBitmap = HttpGetImage.getImage(mId, mThumbnail, 1);
		    	    if (mBitmap != null) {
		    	        ImageCacheTabilist.setImage(Integer.toString(mId) + "." + mThumbnail, mBitmap);
		    	    } else {
		    	    	mBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image);
		    	    }
		    	}
		    }
			return mBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A recycled ImageView now showing another entry has a different tag, so a late result
			// is dropped and left for that entry's own task.
			if (mTag.equals(mImageView.getTag().toString())) {
			    mProgressBar.setVisibility(View.GONE);
			    mImageView.setImageBitmap(result);
			}
		}
	}
	
	/**
	 * Fetches the comment count for one server id, checking StringCacheCommentCount first. The
	 * button text becomes the comment label followed by the count, but only when the count is
	 * non-empty, not "0", and the button still carries the same server id.
	 */
	class GetCommentCountAsync extends AsyncTask<String, Integer, String> {
		private int mServerId = 0;
		private TextView mTextView = null;
		private String mTag = "";
		
		public GetCommentCountAsync(int serverId, TextView textView) {
			mServerId = serverId;
			mTextView = textView;
		    mTag = mTextView.getTag().toString();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String commentCount = StringCacheCommentCount.getValue(Integer.toString(mServerId));
			
			if (commentCount == null) {

		        Uri.Builder builder = new Uri.Builder();
		        builder.scheme("https");  
		        builder.encodedAuthority("app-server.example");  
		        builder.path("/sp_app/get_comment_count.php");
		        builder.appendQueryParameter("id", Integer.toString(mServerId));
		        String url = builder.build().toString();
			    // An empty string marks a failed request; it is not cached, so the count is
			    // requested again next time.
			    commentCount = HttpClient.getStringFromNetWork(url);
			    if (!commentCount.equals("")) {
			        StringCacheCommentCount.setValue(Integer.toString(mServerId), commentCount);
			    }
			}
			return commentCount;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!result.equals("") && !result.equals("0") && mTag.equals(mTextView.getTag().toString())) {
	    	    mTextView.setText(getString(R.string.tabilist_listitem_button_comment) + result);
			}
		}
	}
	
	/**
	 * Downloads the next page of server entries with the current filters and appends it to
	 * TitleTbList. The offset is read from the activity's offSet when the request is built, not
	 * when the task is created. A "0" response ends paging: the footer is removed and offSet
	 * becomes -1. An empty response appends nothing but still clears gettingFlag, so a later
	 * scroll retries the same offset.
	 */
	class AddList extends AsyncTask<String, Integer, String>{
		
		private String mAuthor = "";
		private String mType = "";
		private String mArea = "";
		private String mBookmark = "";
		private ListView mListView = null;
		private View mView = null;
		private ArrayList<TitleTbInfo> temTitleTbList = null;
		
		public AddList(String author, String type, String area, String bookmark, ListView addListView, View view) {
			mAuthor = author;
			mType = type;
			mArea = area;
			mBookmark = bookmark;
			mListView = addListView;
			mView = view;
		}
		
	    @Override
	    protected String doInBackground(String... params) {
   			
	    		String url = "";
	    		
			    Uri.Builder builder = new Uri.Builder();
			    builder.scheme("https");  
			    builder.encodedAuthority("app-server.example");  
			    builder.path("/sp_app/get_titletbinfo.php");
			    builder.appendQueryParameter("author", mAuthor);
			    builder.appendQueryParameter("type", mType);
			    builder.appendQueryParameter("type", mType);
			    builder.appendQueryParameter("area", mArea);
			    builder.appendQueryParameter("id", mBookmark);
			    builder.appendQueryParameter("offset", Integer.toString(offSet));
			    url = builder.build().toString();
			    return HttpClient.getStringFromNetWork(url);
			
	    } 	
		    
	    @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			if (result.equals("0")) {
				mListView.removeFooterView(mView);
				offSet = -1;
			} else if (!result.equals("")) {
				temTitleTbList = TitleTbListXmlParser.parser(result);
				// Bookmark pages get openflag 1, the same as the first page in GetListViewAsync.
				if (!mBookmark.equals("")) {
			    	for (int i = 0; i < temTitleTbList.size(); i++) {
			    	    TitleTbInfo item = temTitleTbList.get(i);
			    	    item.setOpenflag(1);
			    	    temTitleTbList.set(i, item);
			    	}
				}
				// Items are added to TitleTbList, the list the adapter was built on, so
				// notifyDataSetChanged is enough to show them.
				for (int i = 0; i < temTitleTbList.size(); i++) {
		    	    TitleTbInfo item = temTitleTbList.get(i);
		    	    TitleTbList.add(item);
		    	}
				adapter.notifyDataSetChanged();
				offSet += 10;
			}
			gettingFlag = false;
		}
	}
	
	/**
	 * Removes a published entry from the server, then marks it unpublished locally. The server
	 * answers "1" on success and "0" on a server-side failure; any other answer counts as a
	 * network error. The local flag changes only after server success, and if that local update
	 * fails the local-database error dialog is shown.
	 */
	class SetServerDelete extends AsyncTask<String, Integer, String>{
		
		private int mPosition = 0;
		
		public SetServerDelete(int position) {
			mPosition = position;
		}
		
	    @Override
	    protected String doInBackground(String... params) {
	    	// The position is resolved here in the background, so the list must still hold the
	    	// entry when the task runs.
	    	int server_id = TitleTbList.get(mPosition).getServer_id();
	    	SharedPreferences mAccount = getSharedPreferences("account", MODE_PRIVATE);
	   	    String account = mAccount.getString("account", "");
	   	    String password = mAccount.getString("password", "");

	   	    Uri.Builder builder2 = new Uri.Builder();
	   	    builder2.scheme("https");  
		    builder2.encodedAuthority("app-server.example");  
		    builder2.path("/sp_app/delete_title.php");
		    String url2 = builder2.build().toString();
		    
		    // Account name, password and server id are sent as a form body with the keys name, pw
		    // and id.
		    String postData = "name=" + account;
		    postData += "&pw=" + password;
		    postData += "&id=" + Integer.toString(server_id);
		    return HttpClient.getStringFromNetWorkPost(url2, postData);
	    } 	
		    
	    @Override
	    protected void onPostExecute(String msg) {
	        super.onPostExecute(msg);
	        boolean flag = true;
	        if (msg.equals("1")) {
	        } else if (msg.equals("0")) {
        		flag = false;
	        	showDialog(SHOW_ERRORDIALOG_SERVER);
	        } else {
        		flag = false;
	        	showDialog(SHOW_ERRORDIALOG_NETWORK);
	        }
	        
	        if (flag) {
	        	mDao = new Dao(activity);
	        	// setOpenFlagFalse reports whether the local record was updated, and that result
	        	// chooses between the success path and the local-database error.
	        	flag = mDao.setOpenFlagFalse(TitleTbList.get(mPosition).getId());
	        }
	        
	        if (flag) {
	        	TitleTbInfo item = TitleTbList.get(mPosition);
	        	item.setOpenflag(0);
	        	item.setServer_id(-1);
	        	TitleTbList.set(mPosition, item);
	        	// The row is updated in place, and the adapter is set again so it redraws at the
	        	// scroll position captured when the row was last touched.
	        	listView.setAdapter(adapter);
	        	listView.setSelectionFromTop(firstPosition, firstPositionY);
	        	Toast.makeText(activity, R.string.tabilist_setserverdeletethread_success, Toast.LENGTH_SHORT).show();
	        } else if (msg.equals("1")) {
	        	showDialog(SHOW_ERRORDIALOG_LOCALDATABASE);
	        }
	    }
	}
	
	/**
	 * Runs MakeKml.makeKlmFile in the background, then shows the success or failure dialog. The
	 * boolean result travels as "TRUE" or "FALSE" because the task's result type is String.
	 */
	class MakeKmlAsync extends AsyncTask<String, Integer, String>{
	    
		String mFileName = "";
		int mServer_id = -1;
		String mTitle = "";
		String mType = "";
		String mArea = "";
		Activity mActivity = null;
		int mChk = 1;
	    
	    public MakeKmlAsync(String fileName, int server_id, String title, String type, String area, Activity activity, int chk) {
	    	mFileName = fileName;
	    	mServer_id = server_id;
	    	mTitle = title;
	    	mType = type;
	    	mArea = area;
	    	mActivity = activity;
	    	mChk = chk;
	    }
		    
	    @Override
	    protected String doInBackground(String... params) {
	    	String msg = "";
	    	boolean Flag = MakeKml.makeKlmFile(mFileName, mServer_id, mTitle, mType, mArea, mActivity, mChk);
	    	if (Flag) {
	    	    msg = "TRUE";
	    	} else {
	    		msg = "FALSE";
	    	}
    		
    		return msg;
	    } 	
		    
	    @Override
	    protected void onPostExecute(String msg) {
	        super.onPostExecute(msg);
	        if (msg.equals("FALSE")) {
	      	    showDialog(SHOW_ERRORDIALOG_KMLFALSE);
	        } else if (msg.equals("TRUE")) {
	        	showDialog(SHOW_KMLSUCCESSDIALOG);
	        }
	    }
	}
	
    /**
     * Adds a server entry to the local bookmarks without reloading the list. setBookMark is called
     * only when Dao.chkBookMark returns true; otherwise the SHOW_ERRORDIALOG_BOOKMARKSUMI dialog
     * appears, and a failed save shows the bookmark-failed dialog.
     */
    private void doBookMark(int position) {
    	int server_id = TitleTbList.get(position).getServer_id();
    	String title = TitleTbList.get(position).getTitle();
    	if (mDao.chkBookMark(server_id)) {
        	if (mDao.setBookMark(server_id)) {
        	    Toast.makeText(activity, title + getString(R.string.tabilist_setbookmark_success), Toast.LENGTH_SHORT).show();
        	} else {
        		showDialog(SHOW_ERRORDIALOG_BOOKMARKFALSE);
        	}
    	} else {
    		showDialog(SHOW_ERRORDIALOG_BOOKMARKSUMI);
        }
    }
    
    /**
     * Removes a bookmark and drops the entry from the list at once. adapter.remove works on
     * TitleTbList itself, so the list shrinks too. The bookmark string is refreshed for later
     * reloads, and the cached item menu is discarded because positions have shifted.
     */
    private void delBookMark(int position) {
      	int server_id = TitleTbList.get(position).getServer_id();
    	String title = TitleTbList.get(position).getTitle();
    	if (mDao.deleteBookMark(server_id)) {
    		Index = -1;
        	firstPosition = 0;
		    firstPositionY = 0;
		    Toast.makeText(activity, title + getString(R.string.tabilist_deletebookmark_success), Toast.LENGTH_SHORT).show();
		    bookmark = mDao.getBookMark();
		    adapter.remove(TitleTbList.get(position));
		    removeDialog(SHOW_ITEMMENUDIALOG);
    	} else {
    		showDialog(SHOW_ERRORDIALOG_BOOKMARKDELETEFALSE);
        }
    }
    
    /**
     * Entry point for publishing. It is blocked while recording or uploading and needs a saved
     * account; otherwise it shows the upload dialog for the bundled position, rebuilt through
     * removeDialog.
     */
    private void makeOpen(Bundle bundle) {
    	if ((MyGpsServise.StartBtnFlag == 0) && (UploadService.UPLOADSERVICE_FLAG == 0)) {
	  	    SharedPreferences mAccount = getSharedPreferences("account", MODE_PRIVATE);
    	    String account = mAccount.getString("account", "");
	  	    if (!account.equals("")) {
	  	        removeDialog(SHOW_UPLOADDIALOG);
	  	        showDialog(SHOW_UPLOADDIALOG, bundle);
	  	    } else {
	  	  	    showDialog(SHOW_ERRORDIALOG_NOACCOUNT);
	  	    }
  	    } else {
	    	showDialog(SHOW_PROHIBITDIALOG);
	    }
    }
    
    /**
     * Shares the entry's title and its map page address, built from the server id, through the
     * system share intent; blocked while recording or uploading.
     */
    private void sendSNS(int position) {
	    if ((MyGpsServise.StartBtnFlag == 0) && (UploadService.UPLOADSERVICE_FLAG == 0)) {
		    Uri.Builder builder = new Uri.Builder();
		    builder.scheme("http");  
		    builder.encodedAuthority("app-server.example");  
		    builder.path("/map.php");
		    builder.appendQueryParameter("id", Integer.toString(TitleTbList.get(position).getServer_id()));
		    Intent intent2 = new Intent();
	 	    intent2.setAction(Intent.ACTION_SEND);
	 	    intent2.setType("text/plain");
	 	    intent2.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.tabilist_sendurl_message) + TitleTbList.get(position).getTitle() + "\n" + builder.build().toString());
	 	    startActivity(intent2);
		} else {
			showDialog(SHOW_PROHIBITDIALOG);
		}
    }
    
    /**
     * Opens the comment screen with the entry's server id, title and author; blocked while
     * recording or uploading.
     */
    private void toCommentView(int position) {
        if ((MyGpsServise.StartBtnFlag == 0) && (UploadService.UPLOADSERVICE_FLAG == 0)) {
		    Intent intent = new Intent(activity, ContributedCommentActivity.class);
			intent.putExtra("Server_id", TitleTbList.get(position).getServer_id());
			intent.putExtra("Title", TitleTbList.get(position).getTitle());
			intent.putExtra("Author", TitleTbList.get(position).getAuthorName());
			startActivity(intent);
		} else {
			showDialog(SHOW_PROHIBITDIALOG);
		}
    }
    
	private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();        
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner width is in density-independent pixels, and the cast truncates: 1080
        // pixels at density 2.625 gives 411.43, used as 411.
        int adWidth = (int) (widthPixels / density);
      
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
}
