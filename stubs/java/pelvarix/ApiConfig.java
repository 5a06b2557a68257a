// Stands in for the Vpon ad SDK's ad web view and its user-agent getter.
package pelvarix;

import android.content.Context;
import android.graphics.Rect;
import android.webkit.WebView;

public class ApiConfig extends WebView implements ViewListener {

    public ApiConfig(BaseAdController controller) {
        super(controller.getContext());
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }

    public void setBlockLoadImage(boolean block) {
        getSettings().setBlockNetworkImage(block);
    }

    @Override
    public void onViewabilityChanged(double viewablePercent, Rect mask, Rect frameOnScreen, Rect inFrame) {
    }

    @Override
    public void onShow() {
    }
}
