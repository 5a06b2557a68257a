// Stands in for the Vpon ad SDK's VAST response parser: hands the ad data back unchanged.
package pelvarix;

public class ResponseParser {
    public String content;

    public ResponseParser(String content) {
        this.content = content;
    }

    public AdData parse(AdData adData) {
        return adData;
    }
}
