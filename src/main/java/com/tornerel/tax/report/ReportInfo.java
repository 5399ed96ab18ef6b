package com.tornerel.tax.report;

import com.tornerel.tax.StringFogHolder;

public class ReportInfo {
  public String name;
  public String version;
  public String platform;
  public String bundleId;
  public String extra;
  public String sign;
  public String deviceId;

  @Override
  public String toString() {
    return StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + name
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + version
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + platform
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + bundleId
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + deviceId
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + extra
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + sign;
  }
}
