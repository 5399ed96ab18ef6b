// Stand-in for the Open Measurement (OM) SDK's AdEvents: the loaded and impression signals of a session.
package com.iab.omid.library.taurusx.adsession;

import android.util.Log;

import com.iab.omid.library.taurusx.adsession.media.VastProperties;

public final class AdEvents {

  private final AdSession adSession;

  private AdEvents(AdSession adSession) {
    this.adSession = adSession;
  }

  public static AdEvents createAdEvents(AdSession adSession) {
    if (adSession == null) {
      throw new IllegalArgumentException("AdSession is null");
    }
    return new AdEvents(adSession);
  }

  public void loaded() {
    Log.i("OMID", "loaded");
  }

  public void loaded(VastProperties vastProperties) {
    Log.i("OMID", "loaded " + vastProperties);
  }

  public void impressionOccurred() {
    if (!adSession.isStarted()) {
      throw new IllegalStateException("AdSession is not started");
    }
    Log.i("OMID", "impressionOccurred");
  }
}
