/*
 * The source of the advertising and vendor ids, which EventWorker reads off the main thread.
 */
package com.tornerel.tax.device;

import android.content.Context;

public interface DeviceInfoProvider {
    String getAdvertisingId(Context context);

    String getVendorId(Context context);
}
