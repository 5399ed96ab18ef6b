// Stand-in for the Unity player (com.unity3d.player.UnityPlayer), the host that runs the game.
// It holds the game's activity and logs each message sent to a game object: that log line is
// what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

  public static Activity currentActivity;

  public static void UnitySendMessage(String gameObject, String method, String message) {
    Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + " " + message);
  }
}
