// Stand-in for Amazon Publisher Services' bid request (com.amazon.device.ads.DTBAdRequest), a plain
// bidding service: every loadAd bids on the requested sizes and answers onSuccess on the main thread.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DTBAdRequest {

  private final List<DTBAdSize> sizes = new ArrayList<>();

  public void setSizes(DTBAdSize... sizes) {
    this.sizes.clear();
    this.sizes.addAll(Arrays.asList(sizes));
  }

  public void loadAd(DTBAdCallback callback) {
    DTBAdResponse response = new DTBAdResponse(new ArrayList<>(sizes), UUID.randomUUID().toString());
    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(response));
  }
}
