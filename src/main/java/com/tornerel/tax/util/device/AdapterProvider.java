/*
 * Base for classes that fetch a DeviceAdapter (an id plus an enabled flag) using a Context.
 */
package com.tornerel.tax.util.device;

import android.content.Context;

public abstract class AdapterProvider {
    public Context context;

    public AdapterProvider(Context context) {
        this.context = context;
    }

    public abstract DeviceAdapter fetchId();
}
