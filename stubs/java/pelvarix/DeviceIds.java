// Stands in for the Vpon ad SDK's device id helper: one random GUID per run.
package pelvarix;

import java.util.UUID;

public class DeviceIds {
    private static final String GUID = UUID.randomUUID().toString();

    public static String getGuid() {
        return GUID;
    }
}
