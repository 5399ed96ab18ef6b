// Stand-in for the ThinkingData analytics SDK's TDConfig: the app id and the server URL that
// TDAnalytics delivers its events to.
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {

  final Context context;
  final String appId;
  final String serverUrl;

  private TDConfig(Context context, String appId, String serverUrl) {
    this.context = context;
    this.appId = appId;
    this.serverUrl = serverUrl;
  }

  public static TDConfig getInstance(Context context, String appId, String serverUrl) {
    return new TDConfig(context, appId, serverUrl);
  }
}
