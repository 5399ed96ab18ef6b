package com.tornerel.tax.config;

import android.content.Context;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.api.TorneRelAdsConfiguration;
import com.tornerel.tax.storage.RemoteConfig;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.report2.EventReporter;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigManager {

  public static volatile ConfigManager instance;

  public Context context;

  public int timeout = -1;

  public int maxCount = -1;

  public int limit =  -1;

  public int interval= -1;

  public String token;

  public String key;

  public boolean enabled;

  public boolean loaded;

  public EventReporter callback;

  public TorneRelAdsConfiguration configuration;

  static {
    StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-86, 94});
  }

  public static AtomicBoolean initialized = new AtomicBoolean(false);
  public ConfigManager() {

  }

  public static ConfigManager getInstance() {
    if (instance == null) {
      synchronized (ConfigManager.class) {
        if (instance == null) {
          instance = new ConfigManager();
        }
      }
    }
    return instance;
  }

  public boolean isExpired(long sessionTimeoutMillis, long sessionStartTimeMillis) {
    if (sessionTimeoutMillis <= 0) {
      sessionTimeoutMillis = RemoteConfig.getSessionTimeoutMillis();
    }

    long diff = System.currentTimeMillis() - sessionStartTimeMillis;
    LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + diff
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + sessionTimeoutMillis);
    return diff > sessionTimeoutMillis;
  }

  public String getKey() {
    return key;
  }

  public int getMaxCount() {
    return maxCount;
  }

  public int getLimit() {
    return limit;
  }

  public int getInterval() {
    return interval;
  }

  public int getTimeout() {
    return timeout;
  }

}
