package com.tornerel.tax.api;

public interface OnTorneRelRewardListener {

  void onAdLoaded();

  void onAdShown();

  void onAdClicked();

  void onAdClosed();

  void onAdFailedToLoad(TorneRelAdError error);

  void onAdShowFailed(TorneRelAdError error);

  void onVideoStart();

  void onVideoCompleted();

  void onRewarded(TorneRelRewardedAds.RewardItem rewardItem);

  void onRewardFailed();
}
