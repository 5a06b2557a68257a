/*
 * Contract that exposes a single MetaDataCache through getSource.
 */
package pelvarix;

public interface ContentSource {
    MetaDataCache getSource();
}
