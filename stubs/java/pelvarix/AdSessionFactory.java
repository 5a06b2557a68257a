// Stands in for the Vpon ad SDK's open-measurement session factory: makes no session.
package pelvarix;

import com.iab.omid.library.vpon.adsession.AdSession;

import java.util.List;

public class AdSessionFactory {
    public static AdSession createSession(List<PolicyItem> trackers, boolean isVideo) {
        return null;
    }
}
