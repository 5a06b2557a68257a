// Stands in for the Vpon ad SDK's friendly obstruction record.
package com.evrerio.pojo;

import android.view.View;

import com.evrerio.ads.VponAdRequest;

public class VponObstructView {
    public View obstructView;
    public VponAdRequest.FriendlyObstructionPurpose purpose;
    public String description;

    public VponObstructView(View obstructView, VponAdRequest.FriendlyObstructionPurpose purpose, String description) {
        this.obstructView = obstructView;
        this.purpose = purpose;
        this.description = description;
    }

    public View getObstructView() {
        return obstructView;
    }

    public VponAdRequest.FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getDescription() {
        return description;
    }
}
