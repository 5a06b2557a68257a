// Stands in for the Vpon ad SDK's ad loader interface.
package pelvarix;

public interface AdLoader {
    enum DetectionMode {
        NONE
    }
}
