// Stand-in for Amazon Publisher Services' bid response (com.amazon.device.ads.DTBAdResponse).
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {

  private final List<DTBAdSize> ads;
  final String bidId;

  DTBAdResponse(List<DTBAdSize> ads, String bidId) {
    this.ads = ads;
    this.bidId = bidId;
  }

  public List<DTBAdSize> getDTBAds() {
    return ads;
  }
}
