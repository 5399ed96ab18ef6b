// Stand-in for ironSource mediation's adapter rewarded listener
// (com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener): the interstitial
// listener's calls, plus the video's start, end and reward.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface RewardedVideoAdListener extends InterstitialAdListener {

  void onAdStarted();

  void onAdEnded();

  void onAdRewarded();
}
