package com.tornerel.tax.utils;

import android.content.Context;

import com.tornerel.tax.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Lets the app or an adapter report its own events through the SDK's event sink. */
public class TorneRelHelper {

  /** Reports the event for the placement once the SDK is started; before that it is dropped. */
  public static void reportCustomEvent(Context context, String event, String placementId) {
    ConfigManager manager = ConfigManager.getInstance();
    if (manager.callback == null) {
      return;
    }
    JSONObject json = new JSONObject();
    try {
      json.put("name", event);
      json.put("placementId", placementId);
    } catch (JSONException e) {
      return;
    }
    manager.callback.track(json);
  }
}
