package com.tornerel.tax.device;

import android.content.Context;

public interface DeviceInfoProvider {
    String getConfigId(Context context);

    String getInfoId(Context context);
}
