// Stand-in for ironSource mediation's adapter rewarded listener
// (com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener).
package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface RewardedVideoAdListener {

  void onAdLoadSuccess();

  void onAdLoadFailed(AdapterErrorType type, int errorCode, String errorMessage);

  void onAdOpened();

  void onAdClicked();

  void onAdClosed();

  void onAdShowFailed(int errorCode, String errorMessage);

  void onAdStarted();

  void onAdEnded();

  void onAdRewarded();
}
