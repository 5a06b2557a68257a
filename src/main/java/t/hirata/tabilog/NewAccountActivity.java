/*
 * Lets a user create an account. doAction trims the typed name and password and checks that each
 * is one or more ASCII letters or digits. It then posts them with the current time to the server
 * through AccountInsertAsync on the thread pool. The reply decides the outcome: "1" stores the
 * pair in the "account" preferences and shows a success dialog that opens TabiList and closes this
 * screen, "0" shows an account-exists error, and anything else a network error. The typed text
 * survives activity recreation through the saved instance state.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NewAccountActivity extends Activity {
	
	private Activity activity = this;
	
	private LinearLayout title_message_layout = null;	
	private TextView titleTextView = null;
	
	
	private LinearLayout accountLayout = null;
	private TextView accountText = null;	
	private EditText accountEditText = null;	
	
	private LinearLayout passwordLayout = null;
	private TextView passwordText = null;
	private EditText passwordEditText = null;
	
	
	/**
	 * Ids passed to showDialog; createDialog maps each one to the success dialog or to the error
	 * dialog with its own message.
	 */
	private final int SHOW_SUCCESSDIALOG = 0;
	private final int SHOW_ERRORDIALOG_STRCHK = 1;
	private final int SHOW_ERRORDIALOG_ACCOUNTEXIST = 2;
	private final int SHOW_ERRORDIALOG_NETWORK = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.newaccount_activity);
		
		title_message_layout = (LinearLayout)findViewById(R.id.newaccountactivity_title_message);
		
		titleTextView = (TextView)findViewById(R.id.newaccountactivity_titletext);
		
		
		accountLayout = (LinearLayout)findViewById(R.id.newaccountactivity_accountlayout);
		
		accountText = (TextView)findViewById(R.id.newaccountactivity_account_textview);
		accountEditText = (EditText)findViewById(R.id.newaccountactivity_account_edittext);
		
		passwordLayout = (LinearLayout)findViewById(R.id.newaccountactivity_passwordlayout);
		
		passwordText = (TextView)findViewById(R.id.newaccountactivity_password_textview);
		passwordEditText = (EditText)findViewById(R.id.newaccountactivity_password_edittext);
		
		title_message_layout.setBackgroundColor(Color.WHITE);
		
		titleTextView.setTextColor(Color.WHITE);
		
		
		accountLayout.setBackgroundColor(Color.WHITE);
		
		accountText.setBackgroundColor(Color.parseColor("#8b4513"));
		accountText.setTextColor(Color.WHITE);
		
		passwordLayout.setBackgroundColor(Color.WHITE);
		
		passwordText.setBackgroundColor(Color.parseColor("#8b4513"));
		passwordText.setTextColor(Color.WHITE);
		
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Puts back the text saved in onSaveInstanceState under the same keys.
    	accountEditText.setText(savedInstanceState.getString("account"));
    	passwordEditText.setText(savedInstanceState.getString("password"));
    }
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("account", accountEditText.getText().toString());
		outState.putString("password", passwordEditText.getText().toString());
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return createDialog(id);
	}
	
	public void doAction(View view){
		//入力された値を取得
		String account = accountEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		
		account = account.trim();
		password = password.trim();
		
		
		//文字入力チェック
		if(stringCheck(account) && stringCheck(password)){
			Toast.makeText(activity, R.string.doing,
					Toast.LENGTH_SHORT).show();
			AccountInsertAsync accountInsertAsync = new AccountInsertAsync(account, password);
			// Runs on the shared thread pool rather than the default serial executor, so it does
			// not wait behind other AsyncTasks.
			accountInsertAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}else{
			showDialog(SHOW_ERRORDIALOG_STRCHK);
		}
		
	
		
		
	}
	
	public void toAgreement(View view){
		//利用規約へ
		Intent intent = new Intent(activity, Agreement.class);
		startActivity(intent);
	}
	
	
	
	private boolean stringCheck(String string){
		// matches requires the whole string to fit the pattern, and + needs at least one
		// character, so an empty string fails there as well.
		if(string == "" 
				|| !string.matches("[0-9a-zA-Z]+")){
			//エラー
			return false;
		}else{
			//OK
			return true;
		}
	}
	
	
	/**
	 * Unknown ids give null, so showDialog shows nothing for them.
	 */
	private Dialog createDialog(int id){
		switch (id){
		case SHOW_SUCCESSDIALOG:
			return showSuccessDialog(activity).create();
		case SHOW_ERRORDIALOG_STRCHK:
			return showErrorDialog(activity, getString(R.string.newaccountactivity_result_strchk_error)).create();
		case SHOW_ERRORDIALOG_ACCOUNTEXIST:
			return showErrorDialog(activity, getString(R.string.newaccountactivity_result_account_error)).create();
		case SHOW_ERRORDIALOG_NETWORK:
			return showErrorDialog(activity, getString(R.string.commentlist_networkerror_message)).create();
		}
	
		
		return null;
	}
	
	private AlertDialog.Builder showSuccessDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.newaccountactivity_successdialo_title);
		builder.setMessage(R.string.newaccountactivity_successdialo_message);
		// OK opens TabiList and finishes this activity, so going back does not return to the form.
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//旅行記に飛ぶ
				Intent intent = new Intent(activity, TabiList.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		return builder;
	}
	
	private AlertDialog.Builder showErrorDialog(Context context, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.newaccountactivity_errordialog_title);
		builder.setMessage(message);
		builder.setNegativeButton("OK", null);
		return builder;
	}
	
	
	/**
	 * Holds the trimmed credentials for one request; doInBackground ignores its params and returns
	 * the reply text from HttpClient, which onPostExecute reads on the main thread.
	 */
	class AccountInsertAsync extends AsyncTask<String, Integer, String>{
		
		//変数
		private String mAccount = "";
		private String mPassword = "";
		
		public AccountInsertAsync(String account, String password){
			this.mAccount = account;
			this.mPassword = password;
		}
		@Override
		protected String doInBackground(String... params) {
			//変数
			long date = System.currentTimeMillis();
			
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("https");
			builder.encodedAuthority("app-server.example");
			builder.path("/sp_app/insert_author.php");
			Uri uri = builder.build();
		
			String url_string = uri.toString();
			// Form-style body name=...&pw=...&date=...; both values passed stringCheck, so they
			// contain only letters and digits.
			String strDetail = "name=" + mAccount;
			strDetail += "&pw=" + mPassword;
			strDetail += "&date=" + Long.toString(date);
			
			return HttpClient.getStringFromNetWorkPost(url_string, strDetail);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the exact replies "1" and "0" are told apart; any other text, such as an error
			// body, leads to the network error dialog.
			if(result.equals("1")){
				//アカウント作成成功したら自動的にログインする
				//アカウントの保存
				SharedPreferences sharedPreferences = getSharedPreferences("account", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("account", mAccount);
				editor.putString("password", mPassword);
				editor.commit();
				
				
				showDialog(SHOW_SUCCESSDIALOG);
			}else if(result.equals("0")){
				showDialog(SHOW_ERRORDIALOG_ACCOUNTEXIST);
			}else{
				showDialog(SHOW_ERRORDIALOG_NETWORK);
			}
		}
		
	}

}
