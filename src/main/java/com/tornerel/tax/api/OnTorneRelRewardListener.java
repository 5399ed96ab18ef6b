/*
 * Adds video start and completion, and the server's verdict on the reward.
 */
package com.tornerel.tax.api;

public interface OnTorneRelRewardListener extends OnTorneRelInterstitialListener {

  void onVideoStart();

  void onVideoCompleted();

  void onRewarded(TorneRelRewardedAds.RewardItem rewardItem);

  void onRewardFailed();
}
