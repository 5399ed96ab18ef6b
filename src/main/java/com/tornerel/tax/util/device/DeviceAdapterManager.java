/*
 * Lazily resolves a DeviceAdapter once per process. It upper-cases Build.MANUFACTURER and compares
 * it against five decrypted names, first match winning, to choose one of the identifier providers,
 * then stores the provider's fetchId() result in the shared static field. Later calls return the
 * cached value without probing again.
 */
package com.tornerel.tax.util.device;

import android.content.Context;
import android.os.Build;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.identifier.provider.ContentProviderIdProvider;
import com.tornerel.tax.identifier.reflect.ReflectionIdProvider;
import com.tornerel.tax.identifier.service.BoundServiceIdProvider;
import com.tornerel.tax.k.a0.service_probe.ServiceProbe;
import com.tornerel.tax.k.a0.signature_client.SignatureServiceClient;

public class DeviceAdapterManager {
    /**
     * Cache filled by getInstance. It stays null when no provider matched or fetchId returned
     * null, so those cases are retried on each call.
     */
    public static DeviceAdapter instance;

    public static DeviceAdapter getInstance(Context context) {
        if (instance == null) {
            // Upper-casing makes the comparisons below insensitive to the case of the manufacturer
            // string.
            String manufacturer = Build.MANUFACTURER.toUpperCase();
            LogUtil.d(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + manufacturer);
            // pick the provider that matches the device manufacturer
            AdapterProvider adapterProvider = null;
            if (StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                adapterProvider = new ServiceProbe(context);
            } else if (StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                adapterProvider = new ReflectionIdProvider(context);
            } else if (StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                adapterProvider = new SignatureServiceClient(context);
            } else if (StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                adapterProvider = new ContentProviderIdProvider(context);
            } else if (StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                adapterProvider = new BoundServiceIdProvider(context);
            } else {
                LogUtil.d(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + manufacturer);
            }
            // Without a provider the cache stays null and nothing is fetched.
            instance = adapterProvider == null ? null : adapterProvider.fetchId();

            if (instance != null) {
                LogUtil.d(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + instance.id
                        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + instance.enabled);
            }
        }
        // Either the cached adapter or null.
        return instance;
    }
}
