// Stands in for the Vpon ad SDK's user consent holder.
package com.evrerio.consent;

import android.content.Context;

public class VponUCB {
    private static VponUCB instance;

    public static synchronized VponUCB instance(Context context) {
        if (instance == null) {
            instance = new VponUCB();
        }
        return instance;
    }
}
