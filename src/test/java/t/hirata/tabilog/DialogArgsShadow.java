package t.hirata.tabilog;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * Managed dialogs as Android keeps them. Android builds a dialog shown with arguments through
 * onCreateDialog(int, Bundle) and prepares it with onPrepareDialog(int, Dialog, Bundle); Robolectric's Activity shadow
 * calls onCreateDialog(int) and drops the arguments, so dialogs for a list row (TabiList, SelectPictureActivity) never
 * show. Each dialog is built once and shown again until removeDialog, as on Android.
 */
@Implements(Activity.class)
public class DialogArgsShadow extends ShadowActivity {
	private final Map<Integer, Dialog> managed = new HashMap<>();

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = managed.get(id);
		if (dialog == null) {
			dialog = reflector(Managed.class, realActivity).onCreateDialog(id, args);
			if (dialog == null) {
				return false;
			}
			managed.put(id, dialog);
		}
		reflector(Managed.class, realActivity).onPrepareDialog(id, dialog, args);
		dialog.show();
		return true;
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		if (!managed.containsKey(id)) {
			throw new IllegalArgumentException("no dialog with id " + id + " was ever shown via Activity#showDialog");
		}
		managed.get(id).dismiss();
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = managed.remove(id);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@ForType(Activity.class)
	interface Managed {
		Dialog onCreateDialog(int id, Bundle args);

		void onPrepareDialog(int id, Dialog dialog, Bundle args);
	}
}
