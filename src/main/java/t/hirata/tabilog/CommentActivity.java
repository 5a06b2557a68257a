/*
 * Edits one comment record in two modes chosen by the tag extra. Mode 0 creates a comment for a
 * title from the position, date and picture name passed in. Mode 1 edits an existing comment whose
 * id and text arrive prefilled. Save hands the text to Dao, then returns the outcome and the typed
 * text to the caller and closes. Field values are carried across recreation through the
 * instance-state bundle.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class CommentActivity extends Activity {

	private TextView title_text;
	private TextView comment_text;
	private EditText comment_title_ET;
	private EditText comment_ET;
	private Editable comment_title;
	private Editable comment;
	/**
	 * Mode read from the launch extras; values other than 0 or 1 load nothing and make save skip
	 * the database.
	 */
	private int tag;
	private int id;
	private int Title_id;
	private long date;
	private double lat;
	private double lng;
	private String pic_name;

	private Dao mDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.comment_activity);

		// UIの表示設定-----------------------------------------------
		title_text = (TextView) findViewById(R.id.commentactivity_titletext);
		title_text.setBackgroundColor(Color.parseColor("#8b4513"));
		title_text.setTextColor(Color.WHITE);

		comment_text = (TextView) findViewById(R.id.commentactivity_comment_text);
		comment_text.setBackgroundColor(Color.parseColor("#8b4513"));
		comment_text.setTextColor(Color.WHITE);

		comment_title_ET = (EditText) findViewById(R.id.editText1);
		comment_ET = (EditText) findViewById(R.id.editText2);

		// 諸々の設定
		Bundle b = this.getIntent().getExtras();

		// Bundle.getInt returns 0 for a missing key, so a launch without "tag" falls into
		// new-comment mode.
		tag = b.getInt("tag");

		if (tag == 0) {
			Title_id = b.getInt("title_id");
			date = b.getLong("date");
			lat = b.getDouble("lat");
			lng = b.getDouble("lng");
			pic_name = b.getString("pic_name");

		} else if (tag == 1) {

			id = b.getInt("id");
			String title = b.getString("comment_title");
			String comment = b.getString("comment");
			comment_title_ET.setText(title);
			comment_ET.setText(comment);

		}

	}

	// Saveボタンを押した時の処理
	public void onClickSave(View view) {
		// Remains false when tag is neither 0 nor 1, since neither Dao call then runs.
		boolean save_flag = false;

		comment_title = comment_title_ET.getText();
		comment = comment_ET.getText();

		mDao = new Dao(this);

		if (tag == 0) {

			save_flag = mDao.setCommentData(Title_id, date, lat, lng,
					comment_title.toString(), comment.toString(), pic_name);

		} else if (tag == 1) {
			save_flag = mDao.updateCommentData(id, comment_title.toString(),
					comment.toString());
		}

		// The typed text is returned even when the save reported failure, so Flag is what tells
		// the caller whether it was stored.
		Intent res = new Intent();
		res.putExtra("Flag", save_flag);
		res.putExtra("comment_title", comment_title.toString());
		res.putExtra("comment", comment.toString());
		setResult(RESULT_OK, res);
		finish();
	}

	// 端末の回転時の対策
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// EditTextの状態を保存
		comment_title = comment_title_ET.getText();
		comment = comment_ET.getText();

		// These keys must match the ones read back in onRestoreInstanceState.
		outState.putString("comment_title", comment_title.toString());
		outState.putString("comment", comment.toString());
		outState.putInt("Title_id", Title_id);
		outState.putLong("date", date);
		outState.putDouble("lat", lat);
		outState.putDouble("lng", lng);
		outState.putString("pic_name", pic_name);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called after onCreate on recreation, so these saved values overwrite the fields and text
	 * that onCreate copied from the launch extras.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// EditTextの状態を復帰
		comment_title_ET
				.setText(savedInstanceState.getString("comment_title"));
		comment_ET.setText(savedInstanceState.getString("comment"));
		Title_id = savedInstanceState.getInt("Title_id");
		date = savedInstanceState.getLong("date");
		lat = savedInstanceState.getDouble("lat");
		lng = savedInstanceState.getDouble("lng");
		pic_name = savedInstanceState.getString("pic_name");

		super.onRestoreInstanceState(savedInstanceState);
	}

}
