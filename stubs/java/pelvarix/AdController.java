// Stands in for the Vpon ad SDK's ad controller interface.
package pelvarix;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evrerio.ads.VponAdListener;

public interface AdController<T> {
    void markAdNotReady();
    boolean isAdReady();
    View getAdView();
    Context getContext();
    void setAdListener(VponAdListener listener);
    void setActivity(Activity activity);
    void onRequestLoaded(AdRequestParams params, LoadCallback callback);
    void openClickUrl(String url);
    void setAdView(View view);
    T getAdData();
    void onClicked();
    void clearObstructions();

    interface LoadCallback {
    }
}
