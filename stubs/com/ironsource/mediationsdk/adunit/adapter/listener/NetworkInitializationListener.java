// Stand-in for ironSource mediation's adapter init listener
// (com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener).
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {

  void onInitSuccess();
}
