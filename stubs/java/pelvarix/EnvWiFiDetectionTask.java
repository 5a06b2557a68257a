// Stands in for the Vpon ad SDK's Wi-Fi environment report task: reports nothing.
package pelvarix;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

public class EnvWiFiDetectionTask extends AsyncTask<Void, Void, Void> {
    public Context context;
    public List<HashMap<String, String>> wifis;

    public EnvWiFiDetectionTask(Context context, List<HashMap<String, String>> wifis) {
        this.context = context;
        this.wifis = wifis;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
