// Stand-in for ironSource mediation's impression record
// (com.ironsource.mediationsdk.impressionData.ImpressionData).
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {

  private final String auctionId;
  private final String adUnit;
  private final String adNetwork;
  private final String placement;
  private final Double revenue;

  public ImpressionData(String auctionId, String adUnit, String adNetwork, String placement, Double revenue) {
    this.auctionId = auctionId;
    this.adUnit = adUnit;
    this.adNetwork = adNetwork;
    this.placement = placement;
    this.revenue = revenue;
  }

  /**
   * Only these five keys; the real record also carries fields such as country, instance name and
   * precision.
   */
  public JSONObject getAllData() {
    JSONObject data = new JSONObject();
    try {
      data.put("auctionId", auctionId);
      data.put("adUnit", adUnit);
      data.put("adNetwork", adNetwork);
      data.put("placement", placement);
      data.put("revenue", revenue);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return data;
  }

  public String getAuctionId() {
    return auctionId;
  }

  public String getAdUnit() {
    return adUnit;
  }

  public String getAdNetwork() {
    return adNetwork;
  }

  public String getPlacement() {
    return placement;
  }

  public Double getRevenue() {
    return revenue;
  }
}
