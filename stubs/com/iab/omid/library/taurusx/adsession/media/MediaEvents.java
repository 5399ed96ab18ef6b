// Stand-in for the Open Measurement (OM) SDK's MediaEvents: the video playback signals of a session whose media events owner is NATIVE.
package com.iab.omid.library.taurusx.adsession.media;

import android.util.Log;

import com.iab.omid.library.taurusx.adsession.AdSession;

public final class MediaEvents {

  private MediaEvents() {
  }

  public static MediaEvents createMediaEvents(AdSession adSession) {
    if (!adSession.getConfiguration().isNativeMediaEventsOwner()) {
      throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
    }
    if (adSession.isStarted()) {
      throw new IllegalStateException("AdSession is started");
    }
    Log.i("OMID", "createMediaEvents");
    return new MediaEvents();
  }

  /**
   * Only logs: the OM SDK also rejects a non-positive duration or a volume outside 0 to 1.
   */
  public void start(float duration, float mediaPlayerVolume) {
    Log.i("OMID", "media start duration=" + duration + " volume=" + mediaPlayerVolume);
  }

  public void firstQuartile() {
    Log.i("OMID", "media firstQuartile");
  }

  public void midpoint() {
    Log.i("OMID", "media midpoint");
  }

  public void thirdQuartile() {
    Log.i("OMID", "media thirdQuartile");
  }

  public void complete() {
    Log.i("OMID", "media complete");
  }
}
