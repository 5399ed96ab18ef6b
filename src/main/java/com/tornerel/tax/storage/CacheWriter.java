package com.tornerel.tax.storage;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.AdSessionFactory;
import com.tornerel.tax.http2.ApiClient;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.report2.EventReporter;

import java.io.FileOutputStream;

public class CacheWriter implements ApiClient.ResultListener {

  public final Context context;

  public final EventReporter reporter;

  public CacheWriter(Context context, EventReporter reporter) {

    this.context = context;
    this.reporter = reporter;

  }

  @Override
  public void onResult(int respCode, String errMsg, String content) {

    if (!TextUtils.isEmpty(content)) {
      if (TextUtils.isEmpty(content)) {
        LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
            StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
      } else {
        Context ctx = TorneRelAds.getContext();
        if (ctx == null) {
          LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
              StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
        } else {
          String configFilePath = RemoteConfig.getConfigFilePath();
          if (TextUtils.isEmpty(configFilePath)) {
            LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
          } else {
            try {
              String cipher = RemoteConfig.cipherKey;
              String encrypted = null;
              try {
                encrypted = AdSessionFactory.encode(AdSessionFactory.encrypt(AdSessionFactory.createKey(cipher.getBytes()), content.getBytes()));
              } catch (Exception e) {
                // ignore
              }
              try (FileOutputStream fos = new FileOutputStream(configFilePath)) {
                fos.write(encrypted.getBytes());
              }
              RemoteConfig.refreshCachedConfig(true);
              LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                  StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
            } catch (Exception e) {
              LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                  StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + e);
            }
          }
        }
      }

      RemoteConfig.initSdkComponents(context, reporter);
      RemoteConfig.uploadInstalledAppList(context);
    }

  }
}
