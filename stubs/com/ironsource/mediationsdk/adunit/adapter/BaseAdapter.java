// Stand-in for ironSource mediation's custom-adapter base
// (com.ironsource.mediationsdk.adunit.adapter.BaseAdapter). The host calls init once per network;
// setConsent and setMetaData are hooks an adapter may override, and do nothing here.
package com.ironsource.mediationsdk.adunit.adapter;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.util.List;

public abstract class BaseAdapter {

  public abstract void init(AdData adData, Context context, NetworkInitializationListener listener);

  public abstract String getNetworkSDKVersion();

  public abstract String getAdapterVersion();

  public void setConsent(boolean consent) {
  }

  public void setMetaData(String key, List<String> values) {
  }
}
