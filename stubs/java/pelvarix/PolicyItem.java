// Stands in for the Vpon ad SDK's open-measurement policy entry.
package pelvarix;

import java.util.List;

public class PolicyItem {
    public String key;
    public String policy;
    public List<String> units;

    public PolicyItem(String key, String policy, List<String> units) {
        this.key = key;
        this.policy = policy;
        this.units = units;
    }
}
