// Stand-in for ironSource mediation's adapter interstitial listener
// (com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener).
package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface InterstitialAdListener {

  void onAdLoadSuccess();

  void onAdLoadFailed(AdapterErrorType type, int errorCode, String errorMessage);

  void onAdOpened();

  void onAdClicked();

  void onAdClosed();

  void onAdShowFailed(int errorCode, String errorMessage);
}
