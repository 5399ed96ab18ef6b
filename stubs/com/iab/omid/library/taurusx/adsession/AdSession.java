// Stand-in for the Open Measurement (OM) SDK's AdSession: one measured ad, its ad view, friendly obstructions, start and finish.
package com.iab.omid.library.taurusx.adsession;

import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

public class AdSession {

  private final AdSessionConfiguration configuration;
  private WeakReference<View> adView;
  private boolean started;
  private boolean finished;

  private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
    this.configuration = configuration;
    Log.i("OMID", "createAdSession " + configuration + " " + context);
  }

  public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
    // This stub has no activation check, unlike the real OM SDK, which throws if Omid.activate has
    // not been called first.
    return new AdSession(configuration, context);
  }

  public AdSessionConfiguration getConfiguration() {
    return configuration;
  }

  public synchronized boolean isStarted() {
    return started;
  }

  public synchronized void registerAdView(View view) {
    if (finished) {
      return;
    }
    adView = new WeakReference<>(view);
    Log.i("OMID", "registerAdView " + view);
  }

  public synchronized void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
    if (finished) {
      return;
    }
    Log.i("OMID", "addFriendlyObstruction " + view + " " + purpose + " " + reason);
  }

  public synchronized void start() {
    if (started || finished) {
      return;
    }
    started = true;
    Log.i("OMID", "start, ad view " + (adView == null ? null : adView.get()));
  }

  public synchronized void finish() {
    if (finished) {
      return;
    }
    finished = true;
    adView = null;
    Log.i("OMID", "finish");
  }
}
