// Stand-in for ironSource mediation's custom-adapter rewarded base
// (com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo).
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseRewardedVideo<NetworkAdapter extends BaseAdapter> {

  public BaseRewardedVideo(NetworkSettings networkSettings) {
  }

  public abstract void loadAd(AdData adData, Activity activity, RewardedVideoAdListener listener);

  public abstract void showAd(AdData adData, RewardedVideoAdListener listener);

  public abstract boolean isAdAvailable(AdData adData);
}
