// Stands in for the Vpon ad SDK's open-measurement policy group: the list of its policies, with the policy type.
package pelvarix;

import java.util.ArrayList;
import java.util.List;

public class PolicyGroup extends ArrayList<PolicyItem> {
    public String type;

    public PolicyGroup(String type, List<PolicyItem> policies) {
        super(policies);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
