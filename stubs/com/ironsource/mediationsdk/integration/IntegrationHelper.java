// Stand-in for ironSource mediation's integration check
// (com.ironsource.mediationsdk.integration.IntegrationHelper).
package com.ironsource.mediationsdk.integration;

import android.content.Context;
import android.util.Log;

public class IntegrationHelper {

  /**
   * Only logs; real one verifies adapters.
   */
  public static void validateIntegration(Context context) {
    Log.d("IntegrationHelper", "validateIntegration for " + context.getPackageName());
  }
}
