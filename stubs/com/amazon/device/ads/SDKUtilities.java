// Stand-in for Amazon Publisher Services' bid helpers (com.amazon.device.ads.SDKUtilities): the bid
// id, and the price point of the first ad as its size and slot.
package com.amazon.device.ads;

public class SDKUtilities {

  public static String getBidInfo(DTBAdResponse response) {
    return response.bidId;
  }

  public static String getPricePoint(DTBAdResponse response) {
    DTBAdSize ad = response.getDTBAds().get(0);
    return ad.getWidth() + "x" + ad.getHeight() + ":" + ad.getSlotUUID();
  }
}
