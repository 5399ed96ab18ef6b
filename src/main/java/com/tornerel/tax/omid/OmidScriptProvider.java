package com.tornerel.tax.omid;

import android.content.Context;

/** The OM SDK service script injected into the ad's web view. */
public class OmidScriptProvider {

    // The measurement library here is a stand-in that ships no service script, so there is none to inject.
    public static String getOmidJs(Context context) {
        return "";
    }
}
