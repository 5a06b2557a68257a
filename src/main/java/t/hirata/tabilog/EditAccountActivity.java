/*
 * Lets the user register, change the password of, or delete an account on a remote server, keeping
 * the current name and password in the "account" SharedPreferences file. Button handlers validate
 * the input and either start a task or open a dialog by ID through showDialog, which builds it in
 * createDialog; the edit and delete dialogs start their own tasks when OK is pressed. Each task
 * posts form fields over HTTPS on a pool thread, then on the UI thread treats a reply of "1" as
 * success, "0" as an account error and anything else as a network error. Success updates the
 * preferences and shows a dialog whose OK opens TabiList and finishes this screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class EditAccountActivity extends Activity {

    /**
     * Kept so the inner tasks and dialog listeners can reach the activity as a Context.
     */
    private Activity activity = this;

    private LinearLayout title_message_layout = null, accountLayout = null, passwordLayout = null;
    private TextView titleTextView = null, accountText = null, passwordText = null;
    private EditText accountEditText = null, passwordEditText = null;

    /**
     * Only created after the server confirms a deletion, to update the local records of that
     * account.
     */
    private Dao mDao = null;

    /**
     * IDs passed to showDialog and switched on in createDialog to choose which dialog to build.
     */
    private final int SHOW_EDITDIALOG = 0,
            SHOW_DELETEDIALOG = 1,
            SHOW_SUCCESSDIALOG_ACCOUNT = 2,
            SHOW_SUCCESSDIALOG_ACCOUNTDELETE = 3,
            SHOW_ERRORDIALOG_STRCHK = 4,
            SHOW_ERRORDIALOG_ACCOUNTNOTEXIST = 5,
            SHOW_ERRORDIALOG_NETWORKACCOUNT = 6,
            SHOW_ERRORDIALOG_NETWORK = 7,
            SHOW_ERRORDIALOG_LOCALDATABASE = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editaccount_activity);

        title_message_layout = (LinearLayout) findViewById(R.id.editaccountactivity_title_message_layout);
        titleTextView = (TextView) findViewById(R.id.editaccountactivity_title);
        accountLayout = (LinearLayout) findViewById(R.id.editaccountactivity_accountlayout);
        accountText = (TextView) findViewById(R.id.editaccountactivity_account_textview);
        accountEditText = (EditText) findViewById(R.id.editaccountactivity_account_edittext);
        passwordLayout = (LinearLayout) findViewById(R.id.editaccountactivity_passwordlayout);
        passwordText = (TextView) findViewById(R.id.editaccountactivity_password_textview);
        passwordEditText = (EditText) findViewById(R.id.editaccountactivity_password_edittext);

        //アカウントカラーの設定
        title_message_layout.setBackgroundColor(Color.WHITE);
        titleTextView.setTextColor(Color.WHITE);
        accountLayout.setBackgroundColor(Color.WHITE);
        accountText.setTextColor(Color.WHITE);
        accountText.setBackgroundColor(Color.parseColor("#8b4513"));
        passwordLayout.setBackgroundColor(Color.WHITE);
        passwordText.setTextColor(Color.WHITE);
        passwordText.setBackgroundColor(Color.parseColor("#8b4513"));


        // Prefills both fields from the stored credentials; with nothing stored they stay empty,
        // which doEdit and doDelete treat as no account.
        SharedPreferences pref1 = getSharedPreferences("account", Activity.MODE_PRIVATE);
        String account = pref1.getString("account", "");
        accountEditText.setText(account);
        String pw = pref1.getString("password", "");
        passwordEditText.setText(pw);


    }

    /**
     * Activityが再生成されるときに呼び出される。
     * 保存しておいたアカウントとパスワードの入力値を戻す。
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so values typed before the activity was recreated replace the
        // stored ones set there.
        accountEditText.setText(savedInstanceState.getString("account"));
        passwordEditText.setText(savedInstanceState.getString("password"));

    }

    /**
     * Activityを破棄する時に呼び出される。
     * アカウントとパスワードの入力値を保存する。
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("account", accountEditText.getText().toString());
        outState.putString("password", passwordEditText.getText().toString());

    }


    //showDialogで呼び出した時、ここが始めに呼び出される。
    @Override
    protected Dialog onCreateDialog(int id) {
        return createDialog(id);
    }

    /**
     * Trims both inputs and starts the save task only if each passes stringCheck; for example "
     * abc1 " is sent as "abc1", while "abc-1" brings up the format error dialog.
     */
    public void doSave(View v) {

        String account = accountEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        String a = account.trim();
        String p = password.trim();

        if (stringCheck(a) && stringCheck(p)) {

            Toast.makeText(activity, R.string.doing, Toast.LENGTH_SHORT).show();

            AccountSaveAsync accountSaveAsync = new AccountSaveAsync(a, p);
            // THREAD_POOL_EXECUTOR lets this task run alongside other tasks instead of waiting in
            // the serial queue.
            accountSaveAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            showDialog(SHOW_ERRORDIALOG_STRCHK);

        }
    }

    public void doEdit(View v) {

        String account = accountEditText.getText().toString();

        // Only emptiness is tested here; the account is checked with stringCheck once the dialog's
        // OK is pressed.
        if (account.equals("") == false) {
            // showDialog caches dialogs by ID, so removing it first forces createDialog to run
            // again and gives a freshly inflated view with empty password fields each time.
            removeDialog(SHOW_EDITDIALOG);
            showDialog(SHOW_EDITDIALOG);

        } else {
            showDialog(SHOW_ERRORDIALOG_ACCOUNTNOTEXIST);

        }
    }

    public void doDelete(View v) {

        String account = accountEditText.getText().toString();

        if (account.equals("") == false) {

            // Removed first for the same reason as in doEdit, so the confirmation field starts
            // empty.
            removeDialog(SHOW_DELETEDIALOG);
            showDialog(SHOW_DELETEDIALOG);

        } else {

            showDialog(SHOW_ERRORDIALOG_ACCOUNTNOTEXIST);

        }
    }


    /**
     * matches needs the whole string to be one or more ASCII letters or digits, so "" and "ab c"
     * return false and "Ab3" returns true.
     */
    private boolean stringCheck(String string) {

        boolean result = false;
        if (string != "" && string.matches("[0-9a-zA-Z]+")) {

            result = true;
        }

        return result;
    }

    private Dialog createDialog(int id) {
        Dialog result;
        // Runs only on the first showDialog for an ID or after removeDialog; the result and error
        // dialogs have fixed messages, so their cached copies are reused as they are.
        switch (id) {

            case SHOW_EDITDIALOG:
                AlertDialog.Builder builderEdit = showEditDialog(this.activity);

                result = builderEdit.create();

                break;

            case SHOW_DELETEDIALOG:
                AlertDialog.Builder builderDelete = showDeleteDialog(this.activity);

                result = builderDelete.create();

                break;

            case SHOW_SUCCESSDIALOG_ACCOUNT:
                AlertDialog.Builder builderA = showSuccessDialog(this.activity, getString(R.string.newaccountactivity_successdialo_message));

                result = builderA.create();

                break;

            case SHOW_SUCCESSDIALOG_ACCOUNTDELETE:
                AlertDialog.Builder builderD = showSuccessDialog(this.activity, getString(R.string.editaccountactivity_successdialo_deletesuccess_message));
                result = builderD.create();
                break;

            case SHOW_ERRORDIALOG_STRCHK:
                AlertDialog.Builder builderS = showErrorDialog(this.activity, activity.getString(R.string.newaccountactivity_result_strchk_error));
                result = builderS.create();
                break;

            case SHOW_ERRORDIALOG_ACCOUNTNOTEXIST:
                AlertDialog.Builder builderNA = showErrorDialog(this.activity, getString(R.string.editaccountactivity_errordialog_notaccount));
                result = builderNA.create();
                break;

            case SHOW_ERRORDIALOG_NETWORKACCOUNT:
                AlertDialog.Builder builderNWA = showErrorDialog(this.activity, activity.getString(R.string.editaccountactivity_errordialog_result_accounterror));
                result = builderNWA.create();
                break;

            case SHOW_ERRORDIALOG_NETWORK:
                AlertDialog.Builder builderNW = showErrorDialog(this.activity, activity.getString(R.string.commentlist_networkerror_message));
                result = builderNW.create();
                break;

            case SHOW_ERRORDIALOG_LOCALDATABASE:
                AlertDialog.Builder builderLD = showErrorDialog(this.activity, "");
                result = builderLD.create();
                break;

            default:
                result = null;
                break;

        }
        return result;
    }

    /**
     * Registers the validated name and password on the server and, on success, stores them as the
     * current account.
     */
    class AccountSaveAsync extends AsyncTask<String, Integer, String> {

        private String mAccount = "";
        private String mPassword = "";

        public AccountSaveAsync(String account, String password) {

            mAccount = account;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... params) {

            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .encodedAuthority("app-server.example")
                    .path("/sp_app/save_author.php");
            String url = builder.build().toString();

            StringBuilder sb = new StringBuilder();
            // The body is form fields, for example name=abc&pw=x1; values are joined without
            // escaping, and stringCheck has already limited them to letters and digits.
            sb.append("name=" + mAccount + "&pw=" + mPassword);

            // Runs on a pool thread; the returned reply string is handed to onPostExecute on the
            // UI thread.
            return HttpClient.getStringFromNetWorkPost(url, sb.toString());
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            // Reply codes: "1" is success, "0" means the server refused the account, and anything
            // else is reported as a network error.
            if (str.equals("1")) {

                //編集アカウントの設定
                SharedPreferences pref1 = getSharedPreferences("account", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = pref1.edit();
                editor2.putString("account", mAccount);
                editor2.putString("password", mPassword);
                // commit writes synchronously, so the preferences hold the new values before the
                // success dialog's OK leads on to TabiList.
                editor2.commit();

                showDialog(SHOW_SUCCESSDIALOG_ACCOUNT);

            } else if (str.equals("0")) {

                showDialog(SHOW_ERRORDIALOG_NETWORKACCOUNT);
            } else {

                showDialog(SHOW_ERRORDIALOG_NETWORK);
            }
        }

    }

    /**
     * Asks the server to replace the old password with the new one; on success only the stored
     * password changes and the stored account name is left as it was.
     */
    class PassWordEditAsync extends AsyncTask<String, Integer, String> {

        private String mAccount = "";
        private String mOldPw = "";
        private String mNewPw = "";

        public PassWordEditAsync(String account, String oldPw, String NewPw) {

            mAccount = account;
            mOldPw = oldPw;
            mNewPw = NewPw;
        }

        @Override
        protected String doInBackground(String... params) {

            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .encodedAuthority("app-server.example")
                    .path("/sp_app/edit_author.php");
            String url = builder.build().toString();

            StringBuilder sb = new StringBuilder();
            // For example name=abc&pw=old1&new_pw=new2, built from trimmed values that passed
            // stringCheck.
            sb.append("name=" + mAccount + "&pw=" + mOldPw + "&new_pw=" + mNewPw);

            return HttpClient.getStringFromNetWorkPost(url, sb.toString());
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            if (str.equals("1")) {
                //編集アカウントの設定
                SharedPreferences pref1 = getSharedPreferences("account", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = pref1.edit();
                editor1.putString("password", mNewPw);
                editor1.commit();

                // Reuses the same success dialog ID as the account save.
                showDialog(SHOW_SUCCESSDIALOG_ACCOUNT);

            } else if (str.equals("0")) {

                showDialog(SHOW_ERRORDIALOG_NETWORKACCOUNT);
            } else {

                showDialog(SHOW_ERRORDIALOG_NETWORK);
            }
        }

    }

    //ダイアログの作成

    private AlertDialog.Builder showEditDialog(Context context) {

        // Inflates a new view on every call, which doEdit relies on by removing the cached dialog
        // first.
        LayoutInflater factory = LayoutInflater.from(context);
        final View dialogView = factory.inflate(
                R.layout.editaccountactivity_editdialog_view, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

        alertBuilder.setTitle(R.string.editaccountactivity_editdialog_title);
        alertBuilder.setMessage(R.string.editaccountactivity_editdialog_message);
        alertBuilder.setView(dialogView);
        alertBuilder.setPositiveButton(
                R.string.editaccountactivity_editdialog_editbtn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //OKボタンをクリックしたときの処理
                        EditText mOldPw = (EditText) dialogView.findViewById(R.id.oldpw_edittext);
                        EditText mNewPw = (EditText) dialogView.findViewById(R.id.newpw_edittext);

                        String account = accountEditText.getText().toString(); //前画面の入力値
                        String oldPw = mOldPw.getText().toString(); //OKをクリックした時の入力値
                        String newPw = mNewPw.getText().toString(); //OKをクリックした時の入力値

                        String a = account.trim();
                        String o = oldPw.trim();
                        String n = newPw.trim();

                        if (stringCheck(a) && stringCheck(o) && stringCheck(n)) {

                            Toast.makeText(activity, R.string.doing, Toast.LENGTH_SHORT).show();

                            PassWordEditAsync passWordEditAsync = new PassWordEditAsync(a, o, n);
                            passWordEditAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {

                            showDialog(SHOW_ERRORDIALOG_STRCHK);

                        }
                    }
                });

        // A null listener just dismisses the dialog.
        alertBuilder.setNegativeButton(
                R.string.tabilist_showdialog_cancel, null);

        return alertBuilder;
    }

    /**
     * Asks for the password again before deletion; that typed value, not the main screen's
     * password field, is sent as pw.
     */
    private AlertDialog.Builder showDeleteDialog(Context context) {

        LayoutInflater factory = LayoutInflater.from(context);
        final View dialogView = factory.inflate(R.layout.editaccountactivity_deletedialog_view, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

        alertBuilder.setTitle(R.string.editaccountactivity_deletebtn);
        alertBuilder.setMessage(R.string.editaccountactivity_deletedialog_message);
        alertBuilder.setView(dialogView);
        alertBuilder.setPositiveButton(
                "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //OKボタンをクリックしたときの処理
                        EditText confirm = (EditText) dialogView.findViewById(R.id.deletedialogview_edittext);
                        String account = accountEditText.getText().toString(); //前画面の入力値
                        String pw = confirm.getText().toString(); //OKをクリックした時の入力値

                        String a = account.trim();
                        String p = pw.trim();

                        if (stringCheck(a) && stringCheck(p)) {

                            Toast.makeText(activity, R.string.doing, Toast.LENGTH_SHORT).show();

                            AccountDeleteAsync accountDeleteAsync = new AccountDeleteAsync(a, p);
                            accountDeleteAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {

                            showDialog(SHOW_ERRORDIALOG_STRCHK);

                        }
                    }
                });

        alertBuilder.setNegativeButton(
                R.string.tabilist_showdialog_cancel, null);

        return alertBuilder;

    }

    /**
     * Deletes the account on the server, then clears the stored credentials and updates the local
     * records of that account.
     */
    class AccountDeleteAsync extends AsyncTask<String, Integer, String> {

        private String mAccount = "";
        private String mPw = "";

        public AccountDeleteAsync(String account, String pw) {

            mAccount = account;
            mPw = pw;
        }

        @Override
        protected String doInBackground(String... params) {

            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .encodedAuthority("app-server.example")
                    .path("/sp_app/delete_author.php");
            String url = builder.build().toString();

            StringBuilder sb = new StringBuilder();
            sb.append("name=" + mAccount + "&pw=" + mPw);

            return HttpClient.getStringFromNetWorkPost(url, sb.toString());
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            if (str.equals("1")) {

                //編集アカウントの設定
                SharedPreferences pref1 = getSharedPreferences("account", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = pref1.edit();
                // Empty strings here make onCreate prefill blank fields and make doEdit and
                // doDelete report that no account exists.
                editor1.putString("account", "");
                editor1.putString("password", "");
                editor1.commit();


                // mAccount still holds the deleted name after the preferences are cleared, so it
                // identifies the records to change.
                mDao = new Dao(activity);
                //削除したアカウントの旅記録の全てのopen_flagを非公開状態に（0）
                //flagがtrueなら旅記録一覧画面に遷移
                boolean openFlag = mDao.setOpenFlagFalseAccount(mAccount);

                if (openFlag) {

                    showDialog(SHOW_SUCCESSDIALOG_ACCOUNTDELETE);

                } else {


                    // Shown when the Dao call returns false; the server deletion has already
                    // succeeded by then, so only the local records are left unchanged.
                    showDialog(SHOW_ERRORDIALOG_LOCALDATABASE);

                }

                //GPSサービスとアップロードサービスが動いていなければ
                //データベースを閉じる
                if (MyGpsServise.GPS_SERVICE_FLAG == 0 &&
                        UploadService.UPLOADSERVICE_FLAG == 0) {

                    // When either flag is nonzero the connection stays open for those services;
                    // here the close happens after the result dialog has been shown.
                    mDao.close();

                }

            } else if (str.equals("0")) {

                showDialog(SHOW_ERRORDIALOG_NETWORKACCOUNT);
            } else {

                showDialog(SHOW_ERRORDIALOG_NETWORK);
            }
        }

    }


    /**
     * Shared by both success IDs; its OK opens TabiList and finishes this screen, so Back does not
     * return here.
     */
    private AlertDialog.Builder showSuccessDialog(Context context, String message) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.newaccountactivity_successdialo_title);
        alertBuilder.setMessage(message);
        alertBuilder.setNegativeButton(
                "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(activity, TabiList.class);
                        activity.startActivity(intent);
                        activity.finish();

                    }
                });

        return alertBuilder;
    }

    //ダイアログの作成
    private AlertDialog.Builder showErrorDialog(Context context, String message) {

        // OK only dismisses the dialog, leaving the user on this screen to correct the input or
        // retry.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.newaccountactivity_errordialog_title);
        alertBuilder.setMessage(message);
        alertBuilder.setNegativeButton(
                "OK", null);

        return alertBuilder;
    }

}
