// Stands in for the Pelvarix ad SDK's native ad media view (type only): shows nothing.
package com.pelvarix.ads;

import android.content.Context;
import android.view.View;

public class PelvarixMediaView extends View {

    public PelvarixMediaView(Context context) {
        super(context);
    }
}
