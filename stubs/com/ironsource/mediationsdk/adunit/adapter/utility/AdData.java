// Stand-in for ironSource mediation's ad data (com.ironsource.mediationsdk.adunit.adapter.utility.AdData):
// the network's configuration the host hands to a custom adapter.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

public class AdData {

  private final Map<String, Object> configuration;

  public AdData(Map<String, Object> configuration) {
    this.configuration = configuration;
  }

  public Map<String, Object> getConfiguration() {
    return configuration;
  }
}
