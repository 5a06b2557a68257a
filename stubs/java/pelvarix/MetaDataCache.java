// Stands in for the Vpon ad SDK's splash cache type.
package pelvarix;

public interface MetaDataCache {
}
