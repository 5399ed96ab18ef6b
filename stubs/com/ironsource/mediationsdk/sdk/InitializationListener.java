// Stand-in for ironSource mediation's init listener (com.ironsource.mediationsdk.sdk.InitializationListener).
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {

  void onInitializationComplete();
}
