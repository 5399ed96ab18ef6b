package com.tornerel.tax.device;

import android.content.Context;

// Reads the device ids once off the main thread; the providers refuse the main thread and keep what they read
public class EventWorker implements Runnable {
    public final DeviceInfoProvider provider;
    public final Context context;

    public EventWorker(DeviceInfoProvider provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            provider.getAdvertisingId(context);
            provider.getVendorId(context);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
