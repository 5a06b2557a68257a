package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static t.hirata.tabilog.Fixtures.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static AlertDialog create(String name, String pw) throws Exception {
		AlertDialog before = dialog();
		signUp(name, pw);
		waitUntil(() -> dialog() != before && dialog().isShowing());
		return dialog();
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	// Make an account, refuse its name a second time, log in, change the password, delete the account.
	@Test
	public void accountLifecycle() throws Exception {
		StubServer.start();
		AlertDialog made = create("taro", "pw1");
		assertEquals(app().getString(R.string.newaccountactivity_successdialo_message), message(made));
		assertEquals("taro", prefs().getString("account", ""));
		assertEquals("pw1", prefs().getString("password", ""));

		prefs().edit().clear().commit();
		AlertDialog refused = create("taro", "other");
		assertEquals(app().getString(R.string.newaccountactivity_result_account_error), message(refused));
		assertEquals("", prefs().getString("account", ""));

		// log in on another device: the name and password typed in EditAccountActivity are checked and kept
		EditAccountActivity edit = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.editaccountactivity_account_edittext)).setText("taro");
		((EditText) edit.findViewById(R.id.editaccountactivity_password_edittext)).setText("wrong");
		edit.doSave(null);
		waitUntil(() -> dialog() != refused);
		assertEquals(app().getString(R.string.editaccountactivity_errordialog_result_accounterror), message(dialog()));
		((EditText) edit.findViewById(R.id.editaccountactivity_password_edittext)).setText("pw1");
		AlertDialog wrong = dialog();
		edit.doSave(null);
		waitUntil(() -> dialog() != wrong);
		assertEquals("pw1", prefs().getString("password", ""));
		assertEquals("taro", prefs().getString("account", ""));

		// change the password
		edit.doEdit(null);
		AlertDialog change = dialog();
		((EditText) change.findViewById(R.id.oldpw_edittext)).setText("pw1");
		((EditText) change.findViewById(R.id.newpw_edittext)).setText("pw2");
		press(change, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> prefs().getString("password", "").equals("pw2"));
		assertEquals("1", post("save_author", "name=taro&pw=pw2"));
		assertEquals("0", post("save_author", "name=taro&pw=pw1"));

		// delete it: the server forgets it and the local trips it published become private
		int id = trip("trip", 1L);
		new Dao(app()).setOpenFlagTrue(id, 7, "taro");
		edit.doDelete(null);
		AlertDialog delete = dialog();
		((EditText) delete.findViewById(R.id.deletedialogview_edittext)).setText("pw2");
		press(delete, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> dialog() != delete && dialog().isShowing());
		assertEquals(app().getString(R.string.editaccountactivity_successdialo_deletesuccess_message), message(dialog()));
		assertEquals("", prefs().getString("account", ""));
		assertEquals("0", post("save_author", "name=taro&pw=pw2"));
		TitleTbInfo trip = new Dao(app()).getTitleTbInfo(id);
		assertEquals(0, trip.getOpenflag());
		assertEquals(-1, trip.getServer_id());
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(TabiList.class.getName(), next.getComponent().getClassName());
	}

	// The name check: only ASCII letters and digits, surrounding spaces trimmed, nothing sent otherwise.
	@Test
	public void nameCheck() throws Exception {
		StubServer.start();
		String strchk = app().getString(R.string.newaccountactivity_result_strchk_error);
		String[][] refused = { { "", "pw" }, { "ta ro", "pw" }, { "taro!", "pw" }, { "たろう", "pw" }, { "hanako", "p w" },
				{ "hanako", "" } };
		for (String[] in : refused) {
			signUp(in[0], in[1]);
			assertEquals(in[0] + "/" + in[1], strchk, message(dialog()));
		}
		assertEquals("1", post("insert_author", "name=hanako&pw=x&date=1"));
		AlertDialog made = create("  Hanako7 ", " Pw9 ");
		assertNotNull(made);
		assertEquals("Hanako7", prefs().getString("account", ""));
		assertEquals("1", post("save_author", "name=Hanako7&pw=Pw9"));
	}
}
