// Stands in for the Pelvarix ad SDK's full-screen ad activity: shows nothing.
package com.pelvarix.widget;

import android.app.Activity;

public class PelvarixActivity extends Activity {
}
