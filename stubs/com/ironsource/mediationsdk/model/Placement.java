// Stand-in for ironSource mediation's placement (com.ironsource.mediationsdk.model.Placement).
package com.ironsource.mediationsdk.model;

public class Placement {

  /**
   * Only the name is kept here, while ironSource's Placement also carries a reward name and
   * amount.
   */
  private final String placementName;

  public Placement(String placementName) {
    this.placementName = placementName;
  }

  @Override
  public String toString() {
    return placementName;
  }
}
