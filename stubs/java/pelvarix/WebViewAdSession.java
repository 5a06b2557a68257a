// Stands in for the Vpon ad SDK's open-measurement session for web view ads: measures nothing.
package pelvarix;

import android.content.Context;

public class WebViewAdSession extends OmSessionBase {

    public WebViewAdSession(Context context, ApiConfig webView, boolean viewabilityPolicy) {
        super(context, false);
    }
}
