// Stand-in for the Open Measurement (OM) SDK's AdSessionContext: partner and the WebView the creative's JavaScript runs in.
package com.iab.omid.library.taurusx.adsession;

import android.webkit.WebView;

public final class AdSessionContext {

  private final Partner partner;
  private final WebView webView;
  private final String contentUrl;
  private final String customReferenceData;

  private AdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
    this.partner = partner;
    this.webView = webView;
    this.contentUrl = contentUrl;
    this.customReferenceData = customReferenceData;
  }

  /**
   * Unlike the OM SDK, whose factory throws on a null partner or WebView, this stub checks
   * nothing.
   */
  public static AdSessionContext createJavascriptAdSessionContext(Partner partner, WebView webView,
      String contentUrl, String customReferenceData) {
    return new AdSessionContext(partner, webView, contentUrl, customReferenceData);
  }

  @Override
  public String toString() {
    return "partner=" + partner + " webView=" + webView + " contentUrl=" + contentUrl
        + " customReferenceData=" + customReferenceData;
  }
}
