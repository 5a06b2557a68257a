/*
 * Shows a fixed agreement screen: onCreate inflates the layout, paints its root white and gives
 * four text blocks a brown background with white text, while toBoard hands a web address to
 * whatever app handles viewing it.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Agreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which follows, or Android
		// throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.agreement);

		LinearLayout startLayout = (LinearLayout) findViewById(R.id.agreement_layout);
		startLayout.setBackgroundColor(Color.WHITE);

		TextView textview1 = (TextView) findViewById(R.id.agreement_title);
		textview1.setTextColor(Color.WHITE);
		TextView textview2 = (TextView) findViewById(R.id.agreement_text1);
		textview2.setBackgroundColor(Color.parseColor("#8b4513"));
		textview2.setTextColor(Color.WHITE);
		TextView textview3 = (TextView) findViewById(R.id.agreement_text2);
		textview3.setBackgroundColor(Color.parseColor("#8b4513"));
		textview3.setTextColor(Color.WHITE);
		TextView textview4 = (TextView) findViewById(R.id.agreement_text3);
		textview4.setBackgroundColor(Color.parseColor("#8b4513"));
		textview4.setTextColor(Color.WHITE);
		TextView textview5 = (TextView) findViewById(R.id.agreement_text4);
		textview5.setBackgroundColor(Color.parseColor("#8b4513"));
		textview5.setTextColor(Color.WHITE);
	}

	public void toBoard(View view) {

		Uri.Builder url = new Uri.Builder();

		url.scheme("https");
		url.encodedAuthority("forum.example");

		Uri uri = url.build();

		// If no installed app can handle ACTION_VIEW for this URI, startActivity throws
		// ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

}
