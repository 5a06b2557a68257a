// Stands in for the Vpon ad SDK's disk cache interface.
package pelvarix;

public interface DiskCache<K, V> extends MetaDataCache {
    void setDescription(String description);
}
