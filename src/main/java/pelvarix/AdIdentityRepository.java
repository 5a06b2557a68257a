/*
 * Contract for reading an ad id, its staleness and presence, plus ctid.
 */
package pelvarix;

public interface AdIdentityRepository {
    String getAdId();
    boolean isAdIdStale();
    boolean hasAdId();
    String getCtid();
    TaggedFlag createInfo();
}
