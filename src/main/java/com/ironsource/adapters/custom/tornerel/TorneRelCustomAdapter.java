/*
 * Connects the ironSource adapter lifecycle to the TorneRel SDK: init starts the SDK once with the
 * configured app key, setConsent forwards consent as an integer flag, and the getters report
 * versions.
 */
package com.ironsource.adapters.custom.tornerel;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.tornerel.tax.api.TorneRelAds;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TorneRelCustomAdapter extends BaseAdapter {
   @Override
   public void init(@NotNull AdData adData, @NotNull Context context, @Nullable NetworkInitializationListener listener) {

       // Skipped once the SDK is initialized. A configuration without "appKey" makes toString
       // throw on the null value.
       if (!TorneRelAds.isInitialized() && adData != null) {
           Map<String, Object> dataConfiguration = adData.getConfiguration();           String appKey = dataConfiguration.get("appKey").toString();           TorneRelAds.setChannel("IronSource"); //设置渠道号
           TorneRelAds.init(context, appKey);
       }
       // Reported as soon as TorneRelAds.init returns, or at once if the SDK was already
       // initialized, without waiting on any SDK callback.
       if (listener != null) {
           listener.onInitSuccess();
       }
   }

    /**
     * 设置是否可以获取设备信息
     */
    @Override
    public void setConsent(boolean isConsent) {
        super.setConsent(isConsent);
        // isConsent true passes 0; false passes 1.
        TorneRelAds.setLGPDConsent(!isConsent ? 1 : 0);
    }

    @Override
    public void setMetaData(String key, List<String> values) {
        super.setMetaData(key, values);
    }

    @Nullable
    @Override
    public String getNetworkSDKVersion() {
        return TorneRelAds.getSdkVersion();
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return "1.1.1.1";
    }
}
