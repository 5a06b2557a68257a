/*
 * Copies the app database file "tabilog.db" byte for byte to a fixed file in a folder on the first
 * storage path, and copies it back again. The buttons call Backup, Restore and Manual, and results
 * are reported through managed dialogs. Backup copies on the UI thread, while restore runs in
 * RestoreAsync on the thread pool and its onPostExecute picks the result dialog. Both paths first
 * check the storage folder and ask for confirmation when the target already holds data; the
 * dialog's OK button then runs the same copy step. prosessingFlag, set by showProsessing and
 * cleared by hideProsessing, locks keys and buttons while a restore runs.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class BackUpActivity extends Activity {

	/**
	 * Holds this activity so the dialog listeners and the inner task can pass it as a Context.
	 */
	private Activity activity = this;

	/**
	 * Name of the backup copy; the full path (storage path 0, then folder_name, then this name) is
	 * built in three places, so all three must stay in step.
	 */
	private final String DATABACE_BACKUP = "tabilog_back.db";

	/**
	 * Dialog ids are passed to showDialog and mapped in createDialog; managed dialogs are built
	 * once per id and then reused.
	 */
	private static final int SHOW_FILENOTFOUND_ERRORDIALOG = 0;
	private static final int SHOW_ERRORDIALOG = 1;
	private static final int SHOW_RESTOREDIALOG = 3;
	private static final int SHOW_BACKUPSUCCESSDIALOG = 4;
	private static final int SHOW_RESTORESUCCESSDIALOG = 5;
	private static final int SHOW_BACKUPEXITSTDIALOG = 6;

	/**
	 * True only between showProsessing and hideProsessing, that is, while a restore task runs;
	 * backup never sets it.
	 */
	private boolean prosessingFlag = false;

	private LinearLayout headlayout = null;
	private LinearLayout btnlayout = null;
	private LinearLayout progressingLayout = null;

	private TextView textview = null;

	private Button manualBtn = null;
	private Button backupBtn = null;
	private Button restoreBtn = null;

	private Dao mDao = null;
	private RestoreAsync restoreAsync = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_back_up);

		// 画面構成ーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
		headlayout = (LinearLayout) findViewById(R.id.backup_linearlayout);
		headlayout.setBackgroundColor(Color.WHITE);
		manualBtn = (Button) findViewById(R.id.backup_manualbtn);
		btnlayout = (LinearLayout) findViewById(R.id.backup_btnlayout);
		btnlayout.setBackgroundColor(Color.WHITE);

		backupBtn = (Button) findViewById(R.id.backup_backupbtn);
		restoreBtn = (Button) findViewById(R.id.restore_restorebtn);

		textview = (TextView) findViewById(R.id.backup_title);
		textview.setTextColor(Color.WHITE);

		// ProgressBarの設定
		progressingLayout = (LinearLayout) findViewById(R.id.backup_prosessing_layout);
		// Stays hidden until a restore starts.
		progressingLayout.setVisibility(View.GONE);

		// ----------------------------------------------------------
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.back_up, menu);
		return true;
	}

	/**
	 * 処理中にBackキーを押す無効にする
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// While a restore runs, every key event, not only Back, is consumed and a toast is shown,
		// so the screen cannot be left mid-copy.
		if (prosessingFlag) {
			Toast.makeText(activity, R.string.doing, Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Backupボタンが呼び出すメソッド
	 * 
	 * @param view
	 */
	public void Backup(View view) {

		// The check uses entry 0 of the storage path list, the same entry the backup file path is
		// built from below.
		if (StorageCheck.isMounted(StorageCheck.getStoragePaths(activity).get(0), getString(R.string.folder_name),
				activity)) {

			File file = new File(
					StorageCheck.getStoragePaths(activity).get(0) + "/" + getString(R.string.folder_name)
							+ "/" + DATABACE_BACKUP);

			// An existing backup leads to a confirmation dialog whose OK calls BackupDatabase and
			// overwrites it; otherwise the copy runs at once.
			if (file.exists()) {

				showDialog(SHOW_BACKUPEXITSTDIALOG);

			} else {

				BackupDatabase();
			}

		} else {

			Toast.makeText(activity, R.string.backupactivity_sdcard_error,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Restoreボタンが呼び出すメソッド
	 * 
	 * @param view
	 */
	public void Restore(View view) {

		if (StorageCheck.isMounted(StorageCheck.getStoragePaths(activity).get(0), getString(R.string.folder_name),
				activity)) {

			// Restoring would replace the title records already stored, so the user confirms
			// first.
			if (existCheck()) { // 既に旅の記録のデータが存在している場合

				showDialog(SHOW_RESTOREDIALOG);

			} else {

				// The UI is locked before the task starts; onPostExecute unlocks it.
				showProsessing();
				restoreAsync = new RestoreAsync();
				// Uses the thread pool executor, so the task does not queue behind serially
				// executed AsyncTasks.
				restoreAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		} else {

			Toast.makeText(activity, R.string.backupactivity_sdcard_error,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * HowToUseボタンが呼び出すメソッド
	 * 
	 * @param view
	 */
	public void Manual(View view) {
		// 送信先の設定
		Uri.Builder builder = new Uri.Builder();

		builder.scheme("https");
		builder.encodedAuthority("forum.example");
		builder.path(getString(R.string.manual_url));
		// Builds an https address from a fixed host, the manual_url path and an index query;
		// ACTION_VIEW hands it to whatever app handles web links.
		builder.appendQueryParameter("index", "manual11");

		Uri uri = builder.build();

		startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}

	// =================================================================
	// プライベートメソッド
	// =================================================================

	/**
	 * Databaseのバックアップ
	 */
	private void BackupDatabase() {

		// Copies the raw database file instead of going through SQL.
		File data = activity.getDatabasePath("tabilog.db");

		File backup = new File(
				StorageCheck.getStoragePaths(activity).get(0) + "/" + getString(R.string.folder_name)
						+ "/" + DATABACE_BACKUP);

		// ファイルはtryを抜けると閉じる
		try (FileChannel filechannel = new FileInputStream(data).getChannel();
				FileChannel bkfilechannel = new FileOutputStream(backup).getChannel()) {

			// Copies from position 0 for the whole source size; for example, a 40960-byte database
			// gives transferTo(0, 40960, out). FileOutputStream truncates the target first, so an
			// overwrite fully replaces the old backup.
			filechannel.transferTo(0, filechannel.size(), bkfilechannel);

			showDialog(SHOW_BACKUPSUCCESSDIALOG);

		} catch (FileNotFoundException e) {

			// A missing source or a backup file that cannot be opened both end here, as the
			// generic error; unlike restore, backup has no separate not-found dialog.
			showDialog(SHOW_ERRORDIALOG);

		} catch (IOException e) {

			showDialog(SHOW_ERRORDIALOG);
		}
	}

	/**
	 * Databaseに既にデータが存在するかチェックするメソッド
	 */
	private boolean existCheck() {
		// A new Dao is created on every check.
		mDao = new Dao(activity);

		List<?> list = mDao.getTitleDBList();
		boolean existflag;
		// Any list with at least one entry counts as existing data.
		if (list.size() != 0) {
			existflag = true;
		} else {
			existflag = false;
		}

		// The DAO is closed only when both service flags are zero; otherwise the connection is
		// left open.
		if (MyGpsServise.GPS_SERVICE_FLAG == 0
				&& UploadService.UPLOADSERVICE_FLAG == 0) {
			mDao.close();
		}

		return existflag;
	}

	/**
	 * Mirrored exactly by hideProsessing; the flag, the progress layout and the three buttons
	 * change together.
	 */
	private void showProsessing() {

		prosessingFlag = true;
		progressingLayout.setVisibility(View.VISIBLE);
		manualBtn.setEnabled(false);
		backupBtn.setEnabled(false);
		restoreBtn.setEnabled(false);
	}

	private void hideProsessing() {

		prosessingFlag = false;
		progressingLayout.setVisibility(View.GONE);
		manualBtn.setEnabled(true);
		backupBtn.setEnabled(true);
		restoreBtn.setEnabled(true);

	}

	// =================================================================
	// ダイアログ関係
	// =================================================================

	@Override
	protected Dialog onCreateDialog(int id) {

		return createDialog(id);

	}

	/**
	 * Unknown ids return null, which onCreateDialog passes on unchanged.
	 */
	private Dialog createDialog(int id) {

		switch (id) {

		case SHOW_FILENOTFOUND_ERRORDIALOG:
			return showFileNotFoundErrorDialog(activity).create();

		case SHOW_ERRORDIALOG:
			return showErrorDialog(activity).create();

		case SHOW_RESTOREDIALOG:
			return showRestoreDialog(activity).create();

		case SHOW_BACKUPSUCCESSDIALOG:
			return showBackupSuccessDialog(activity).create();

		case SHOW_RESTORESUCCESSDIALOG:
			return showRestoreSuccessDialog(activity).create();

		case SHOW_BACKUPEXITSTDIALOG:
			return showBackupExistDialog(activity).create();

		default:
			return null;

		}
	}

	private AlertDialog.Builder showFileNotFoundErrorDialog(final Context activity) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.backup_showfilenotfounderrordialog_title);
		dialog.setMessage(R.string.backup_showfilenotfounderrordialog_message);
		dialog.setPositiveButton("OK", null);

		return dialog;

	}

	private AlertDialog.Builder showErrorDialog(final Context activity) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.backup_showerrordialog_title);
		dialog.setMessage(R.string.backup_showerrordialog_message);
		dialog.setPositiveButton("OK", null);

		return dialog;

	} // バックアップ失敗エラーダイアログ

	private AlertDialog.Builder showBackupSuccessDialog(final Context activity) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.backup_showbackupsuccessdialog_title);
		dialog.setMessage(R.string.backup_showbackupsuccessdialog_message);
		dialog.setPositiveButton("OK", null);

		return dialog;

	} // バックアップ成功ダイアログ

	private AlertDialog.Builder showRestoreSuccessDialog(final Context activity) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		// Shares its title with the backup success dialog; only the message differs.
		dialog.setTitle(R.string.backup_showbackupsuccessdialog_title);
		dialog.setMessage(R.string.backup_showrestoresuccessdialog_message);
		dialog.setPositiveButton("OK", null);

		return dialog;

	} // リストア成功ダイアログ

	private AlertDialog.Builder showBackupExistDialog(final Context activity) { // 上書き確認ダイアログ

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.backup_showbackupexistdialog_title);
		dialog.setMessage(R.string.backup_showbackupexistdialog_message);
		// OK runs BackupDatabase again, which overwrites the existing file; Cancel closes the
		// dialog without copying.
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				BackupDatabase();
			}
		});
		dialog.setNegativeButton(R.string.tabilist_showdialog_cancel, null);

		return dialog;

	}

	private AlertDialog.Builder showRestoreDialog(final Context activity) { // 上書き確認ダイアログ

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setTitle(R.string.backup_showrestoredialog_title);
		dialog.setMessage(R.string.backup_showrestoredialog_message);
		// OK starts the same sequence as Restore's branch for an empty database.
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProsessing();
				restoreAsync = new RestoreAsync();
				restoreAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		dialog.setNegativeButton(R.string.tabilist_showdialog_cancel, null);

		return dialog;

	}

	// =================================================================
	// AsyncTask
	// =================================================================

	class RestoreAsync extends AsyncTask<String, Integer, Integer> {

		/**
		 * Result codes are local to the task, separate from the dialog ids, and mapped to dialogs
		 * in onPostExecute.
		 */
		private final int BACKUP_SUCCESS = 0;
		private final int FILENOTFOUND_ERROR = 1;
		private final int IO_ERROR = 2;

		public RestoreAsync() {

		}

		@Override
		protected Integer doInBackground(String... params) {

			// Starts as IO_ERROR; each path through the try block below sets it again.
			int resultCode = IO_ERROR;

			File data = activity.getDatabasePath("tabilog.db");

			File backup = new File(
					StorageCheck.getStoragePaths(activity).get(0) + "/" + getString(R.string.folder_name)
							+ "/" + DATABACE_BACKUP);

			// ファイルはtryを抜けると閉じる
			try (FileChannel filechannel = new FileInputStream(backup).getChannel();
					FileChannel bkfilechannel = new FileOutputStream(data).getChannel()) {

				// The direction is the reverse of BackupDatabase: the backup file is the source
				// and the live database is the target, truncated on open. A missing backup file
				// fails at FileInputStream and gives FILENOTFOUND_ERROR.
				filechannel.transferTo(0, filechannel.size(), bkfilechannel);

				resultCode = BACKUP_SUCCESS;

			} catch (FileNotFoundException e) {

				resultCode = FILENOTFOUND_ERROR;

			} catch (IOException e) {

				resultCode = IO_ERROR;

			}

			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Runs on the UI thread, so showDialog is allowed here.
			switch (result) {

			case BACKUP_SUCCESS:

				showDialog(SHOW_RESTORESUCCESSDIALOG);

				break;

			case FILENOTFOUND_ERROR:

				showDialog(SHOW_FILENOTFOUND_ERRORDIALOG);

				break;

			case IO_ERROR:

				showDialog(SHOW_ERRORDIALOG);

				break;

			default:

				showDialog(SHOW_ERRORDIALOG);
				break;

			}

			// Runs after every outcome, so the screen is always unlocked once the task finishes.
			hideProsessing();

		}

	}

}
