// Stands in for the Vpon ad SDK's web view client base.
package pelvarix;

public class WebViewClient extends android.webkit.WebViewClient {
}
