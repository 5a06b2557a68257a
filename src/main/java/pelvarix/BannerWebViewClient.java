package pelvarix;

import android.webkit.WebView;

/**
 * A WebViewClient that handles the loading of banner ads.
 * 
 */
public class BannerWebViewClient extends BaseAdController.BaseWebViewClient {

	public final BannerController controller;

	public BannerWebViewClient(final BannerController bannerController) {
		bannerController.super();
		this.controller = bannerController;
	}

	@Override
	public void onPageFinished(final WebView view) {
		super.onPageFinished(view);
		// scroll one pixel right and back again
		controller.webView.scrollBy(1, 0);
		controller.webView.scrollBy(-1, 0);
	}
}
