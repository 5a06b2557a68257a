// Stands in for the mediation adapter's friendly obstruction registry (views by license key).
package com.pelvarix.mediation;

import com.evrerio.pojo.VponObstructView;

import java.util.HashMap;
import java.util.List;

public class VponObstruction {
    public HashMap<String, List<VponObstructView>> viewsByLicenseKey = new HashMap<>();

    public List<VponObstructView> getViewsByLicenseKey(String licenseKey) {
        return viewsByLicenseKey.get(licenseKey);
    }
}
