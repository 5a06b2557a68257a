// Stands in for the Vpon ad SDK's full-screen ad activity: shows nothing.
package com.evrerio.ads;

import android.app.Activity;

public class VponAdActivity extends Activity {
}
