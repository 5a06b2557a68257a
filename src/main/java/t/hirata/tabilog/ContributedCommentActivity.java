/*
 * Shows the comments posted for one server item, chosen by the Server_id intent extra, and lets
 * the stored account post a comment or delete its own. onCreate reads the extras and the saved
 * account; onResume then starts GetListAsync, which fetches the list over HTTPS, parses it into
 * ContributedCommentList and binds it through CustomAdapter. A post (doAction to
 * ContributionAsync) or a delete (a row's delete text to DeleteAsync) that returns "1" drops the
 * adapter and list and fetches the list again. Failures are shown as managed dialogs whose ids
 * createDialog maps to messages.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ContributedCommentActivity extends Activity{

	private Activity activity = this;
	/**
	 * -1 means no extras were given, and onResume then never fetches; if extras exist but lack the
	 * key, Bundle.getInt returns 0 instead.
	 */
	private int Server_id = -1;
	private String title = "";
	private String author = "";
	private ListView listView = null;
	private ProgressBar progressBar = null;
	private TextView titleText = null;
	private TextView authorText = null;
	private EditText commentEdit = null;
	private GetListAsync mGetListAsync = null;
	/**
	 * null means the list is not loaded yet; onResume fetches only while it is null, and a
	 * successful post or delete sets it back to null before fetching again.
	 */
	private ArrayList<ContributedCommentInfo> ContributedCommentList = null;
	private CustomAdapter adapter = null;
	/**
	 * Read once in onCreate; CustomAdapter shows the delete text only on rows whose name equals
	 * this value.
	 */
	private String commentCheckAccount = "";
	/**
	 * These four ids go to showDialog, and createDialog turns each into its message.
	 */
	private final int SHOW_ERRORDIALOG_NOACCOUNT = 0;
	private final int SHOW_ERRORDIALOG_SERVER = 1;
	private final int SHOW_ERRORDIALOG_NETWORK = 2;
	private final int SHOW_DIALOG_NOCOMMENT = 3;
	private ContributionAsync mContributionAsync = null;
	private DeleteAsync mDeleteAsync = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contributedcomment_activity);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, title and author stay "" and Server_id stays -1.
		if(bundle != null){
			Server_id = bundle.getInt("Server_id");
			title = bundle.getString("Title");
			author = bundle.getString("Author");
		}
		listView = (ListView) findViewById(R.id.contributedcommentactivity_listview);
		titleText = (TextView) findViewById(R.id.contributedcommentactivity_title);
		titleText.setTextColor(Color.WHITE);
		authorText = (TextView) findViewById(R.id.contributedcommentactivity_author);
		authorText.setTextColor(Color.WHITE);
		commentEdit = (EditText) activity.findViewById(R.id.contributedcommentactivity_edittext);
		progressBar = (ProgressBar) findViewById(R.id.contributedcommentactivity_progressbar);
		titleText.setText(title);
		authorText.setText(getString(R.string.commentcontributionactivity_author)+author);
		// Holds "" when no account has been stored, which matches no row name unless a row's name
		// is also "".
		SharedPreferences commentCheckSP = getSharedPreferences("account", MODE_PRIVATE);
		commentCheckAccount = commentCheckSP.getString("account", "");
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Returning from the background does not fetch again, because the list is already set.
		if(Server_id != -1 && ContributedCommentList ==null){
			mGetListAsync = new GetListAsync(Server_id);
			mGetListAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Puts back the draft comment that onSaveInstanceState stored under "comment".
		commentEdit.setText(savedInstanceState.getString("comment"));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("comment", commentEdit.getText().toString());
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// With managed dialogs the framework calls this once per id and keeps the built dialog for
		// later showDialog calls with that id.
		return createDialog(id);
	}

	@Override
	protected void onDestroy(){
		StringCacheCommentCount.clearCache();
		super.onDestroy();
	}
	
	private Dialog createDialog(int id){
		switch(id){
		case SHOW_ERRORDIALOG_NOACCOUNT:
			return showErrorDialog(activity, getString(R.string.tabilist_no_account_message3)).create();
		case SHOW_ERRORDIALOG_SERVER:
			return showErrorDialog(activity, getString(R.string.tabilist_setserverdeletethread_net_error)).create();
		case SHOW_ERRORDIALOG_NETWORK:
			return showErrorDialog(activity, getString(R.string.commentlist_networkerror_message)).create();
		case SHOW_DIALOG_NOCOMMENT:
			return showErrorDialog(activity, getString(R.string.commentcontributionactivity_errordialog_nocomment)).create();
		default :
			break;
		}
		// Any id other than the four constants yields null.
		return null;
	}
	
	/**
	 * Returns the builder rather than a dialog, so callers must call create(); the OK button has
	 * no listener and only dismisses.
	 */
	private AlertDialog.Builder showErrorDialog(Context context, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tabilist_errordialog_title);
		builder.setMessage(message);
        builder.setNegativeButton("OK", null);
        return builder;
	}
	
	/**
	 * Checks run in order: no stored account gives the no-account dialog, an empty comment gives
	 * the no-comment dialog, and otherwise the comment is posted. The text is not trimmed, so a
	 * comment of spaces is still sent.
	 */
	public void doAction(View v){
		SharedPreferences mSharedPreferences = getSharedPreferences("account", MODE_PRIVATE);
		String account = mSharedPreferences.getString("account", "");
		String password = mSharedPreferences.getString("password", "");
		if(!account.equals("")){
			String comment = commentEdit.getText().toString();
			if(!(comment.equals(""))){
				mContributionAsync = new ContributionAsync(account, password, Server_id, comment);
				mContributionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				showDialog(SHOW_DIALOG_NOCOMMENT);
			}
		}else{
			showDialog(SHOW_ERRORDIALOG_NOACCOUNT);
		}
	}
	
	/**
	 * Sends the stored account, password and comment id as a form POST to the delete endpoint; the
	 * reply is handled on the UI thread.
	 */
	class DeleteAsync extends AsyncTask<String, Integer, String>{
	
		private String mAccount = "";
		private String mPassword = "";
		private int mCommentId = -1;
		
		public DeleteAsync(String account, String password, int commentId){
			mAccount = account;
			mPassword = password;
			mCommentId = commentId;
		}
		
		@Override
		protected String doInBackground(String... params) {
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("https");
			builder.encodedAuthority("app-server.example");
			builder.path("/sp_app/delete_comment.php");
			String url = builder.build().toString();
			// Uri.encode keeps characters such as & and = in the name or password from splitting
			// the form into extra fields.
			String urlParameter = "name="+Uri.encode(mAccount);
			urlParameter += "&pw="+Uri.encode(mPassword);
			urlParameter += "&id="+Integer.toString(mCommentId);
			return HttpClient.getStringFromNetWorkPost(url, urlParameter);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean phpWriteOK = false;
			// "1" means success, "0" gives the server error dialog, and any other reply gives the
			// network dialog.
			if (!(result.equals("1"))) {
				if (result.equals("0")) {
					// phpからの戻りが0の場合
					showDialog(SHOW_ERRORDIALOG_SERVER);
				} else {
					// phpからの戻りがない場合
					showDialog(SHOW_ERRORDIALOG_NETWORK);
				}
			}else {
				phpWriteOK = true;
			}
			// On success it clears the comment box, hides the keyboard, drops the list and loads
			// it again from the server.
			if(phpWriteOK){	//サーバーに登録に成功したときだけ行う処理
				Toast.makeText(activity, R.string.commentcontributionactivity_deletesuccess, Toast.LENGTH_SHORT).show();
				commentEdit.setText("");
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				//mapのstring一覧、listView一覧を作り直す
				if(adapter != null){
					// The adapter wraps ContributedCommentList itself, so clear() also empties
					// that list before the next line clears it again.
					adapter.clear();
					adapter = null;
				}
				if(ContributedCommentList != null){
					ContributedCommentList.clear();
					ContributedCommentList = null;
				}
				// The bar stays visible until GetListAsync's onPostExecute hides it.
				progressBar.setVisibility(ProgressBar.VISIBLE);
				mGetListAsync = new GetListAsync(Server_id);
				mGetListAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}		
		}
	}
	
	/**
	 * Posts one comment as a form POST; results are handled the same way as in DeleteAsync.
	 */
	class ContributionAsync extends AsyncTask<String, Integer, String>{
		
		private String mAccount = "";
		private String mPassword = "";
		private long mDate = 0;
		private int mServer_id = -1;
		private String mComment = "";
		
		public ContributionAsync(String account, String password, int server_id, String comment){
			this.mAccount = account;
			this.mPassword = password;
			this.mServer_id = server_id;
			this.mComment = comment;
			// The time is taken when the task is built on the UI thread, so the posted date is the
			// moment of the tap in milliseconds since the epoch.
			this.mDate = System.currentTimeMillis();
		}
		
		@Override
		protected String doInBackground(String... params) {
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("https");
			builder.encodedAuthority("app-server.example");
			builder.path("/sp_app/insert_comment.php");
			String url = builder.build().toString();
			String urlParameter = "name="+Uri.encode(mAccount);
			urlParameter += "&pw="+Uri.encode(mPassword);
			urlParameter += "&date="+Long.toString(mDate);
			urlParameter += "&id="+Integer.toString(mServer_id);
			// For example, the comment "a b&c" is sent as "a%20b%26c", so the & does not start a
			// new parameter.
			urlParameter += "&comment="+Uri.encode(mComment);
			return HttpClient.getStringFromNetWorkPost(url, urlParameter);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean phpWriteOK = false;
			// Same mapping as for a delete: "1" success, "0" server dialog, anything else network
			// dialog.
			if (!(result.equals("1"))) {
				if (result.equals("0")) {
					// phpからの戻りが0の場合
					showDialog(SHOW_ERRORDIALOG_SERVER);
				} else {
					// phpからの戻りがない場合
					showDialog(SHOW_ERRORDIALOG_NETWORK);
				}
			}else {
				phpWriteOK = true;
			}
			// Refreshing from the server, rather than adding the comment locally, also brings in
			// the server's id for the new comment, which the delete text needs.
			if(phpWriteOK){	//サーバーに登録に成功したときだけ行う処理
				Toast.makeText(activity, R.string.commentcontributionactivity_commentsuccess, Toast.LENGTH_SHORT).show();
				commentEdit.setText("");
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				//mapのstring一覧、listView一覧を作り直す
				if(adapter != null){
					adapter.clear();
					adapter = null;
				}
				if(ContributedCommentList != null){
					ContributedCommentList.clear();
					ContributedCommentList = null;
				}
				progressBar.setVisibility(ProgressBar.VISIBLE);
				mGetListAsync = new GetListAsync(Server_id);
				mGetListAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	/**
	 * Fetches the comment list for one id with a GET and rebuilds the list view from the reply.
	 */
	class GetListAsync extends AsyncTask<String, Integer, String>{
		
		private int mServer_id = -1;
		
		public GetListAsync(int id){
			this.mServer_id = id;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("https");
			builder.encodedAuthority("app-server.example");
			builder.path("/sp_app/get_contributedcomment.php");
			// appendQueryParameter encodes the value, so id 42 gives the query "?id=42".
			builder.appendQueryParameter("id", Integer.toString(mServer_id));
			String url = builder.build().toString();
			return HttpClient.getStringFromNetWork(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "0" means the server has no comments and gives an empty list; "" is taken as a
			// network failure and shows a dialog but also leaves an empty list; any other reply is
			// parsed as XML.
			if(result.equals("0")){
				//phpからの戻りが0だった場合
				ContributedCommentList = new ArrayList<ContributedCommentInfo>();
			}else if(result.equals("")){
				//phpからもどりがなかった場合
				showDialog(SHOW_ERRORDIALOG_NETWORK);
				ContributedCommentList = new ArrayList<ContributedCommentInfo>();
			}else{
				//phpからもどりがあった場合
				ContributedCommentList = ContributedCommentListXmlParser.parser(result);
			}
			// The empty-list toast appears after the network dialog too, since both paths leave
			// the list empty.
			if(ContributedCommentList.size() == 0){
				Toast.makeText(activity, R.string.contributedcommentlist_nolist, Toast.LENGTH_LONG).show();
			}
			// A new adapter is built on every fetch, so the refresh after a post or delete
			// replaces the one dropped there.
			adapter = new CustomAdapter(activity, 0, ContributedCommentList);
			listView.setAdapter(adapter);
			if(ContributedCommentList.size() != 0){
				// Scrolls to the last row; with 5 comments this selects position 4.
				listView.setSelection(ContributedCommentList.size()-1);
			}
			// Hides the bar shown during a refresh after a post or delete.
			progressBar.setVisibility(ProgressBar.GONE);
		}
	}
	
	/**
	 * Lays out each comment row and shows the delete text only on rows that belong to the stored
	 * account.
	 */
	class CustomAdapter extends ArrayAdapter<ContributedCommentInfo> {
		
		private LayoutInflater mInflater;
		public CustomAdapter(Context context, int textViewResourceId, List<ContributedCommentInfo> objects) {
			// textViewResourceId is ignored and 0 is passed, because getView inflates its own row
			// layout.
			super(context, 0, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view = convertView;
			// Rows are recycled, so every field below is set again on each call.
			if(view == null){
				view = mInflater.inflate(R.layout.contributedcommentactivity_listitem, null);
			}
			ContributedCommentInfo cinfo = this.getItem(position);
			// The pattern gives year/month/day-hour:minute:second in the device's default time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
			String date = sdf.format(cinfo.getDate());
			String name = cinfo.getName();
			String comment = cinfo.getComment();
			((LinearLayout)view.findViewById(R.id.contributedcommentactivity_listitem_layout)).setBackgroundColor(Color.WHITE);
			((LinearLayout)view.findViewById(R.id.contributedcommentactivity_listitem_dateauthorlayout)).setBackgroundColor(Color.parseColor("#8b4513"));
			((TextView) view.findViewById(R.id.contributedcommentactivity_listitem_date)).setTextColor(Color.WHITE);
			((TextView) view.findViewById(R.id.contributedcommentactivity_listitem_author)).setTextColor(Color.WHITE);
			((TextView) view.findViewById(R.id.contributedcommentactivity_listitem_date)).setText(date);
			((TextView) view.findViewById(R.id.contributedcommentactivity_listitem_author)).setText(name);
			((TextView) view.findViewById(R.id.contributedcommentactivity_listitem_comment)).setText(comment);
			TextView deletetext = ((TextView) view.findViewById(R.id.contributedcommentactivity_listitem_deletetext));
			// A recycled view may have shown the delete text for another row, so the else branch
			// must hide it; the old listener stays attached but cannot be reached while the text
			// is gone.
			if(name.equals(commentCheckAccount)){	//アカウントが一緒だった場合
				// Copied into a final local so the anonymous listener can capture this row's id.
				final int commentId = cinfo.getId();
				deletetext.setVisibility(TextView.VISIBLE);
				deletetext.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The account is read again at click time, so if it has been removed since
						// onCreate the no-account dialog appears instead of a request without a
						// name.
						SharedPreferences mSharedPreferences = getSharedPreferences("account", MODE_PRIVATE);
						String account = mSharedPreferences.getString("account", "");
						String password = mSharedPreferences.getString("password", "");
						if(!account.equals("")){	//まだSharedPreferencesに情報が存在した場合
							mDeleteAsync = new DeleteAsync(account, password, commentId);
							mDeleteAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{				//SharedPreferencesに情報が存在しなかった場合
							showDialog(SHOW_ERRORDIALOG_NOACCOUNT);
						}
					}
				});
			}else{	//アカウントが一緒でない
				deletetext.setVisibility(TextView.GONE);
			}
			return view;
		}
	}
}
