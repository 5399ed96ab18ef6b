package com.tornerel.tax.report;

import com.tornerel.tax.StringFogHolder;

public class ReportInfo {
  public String downX;
  public String downY;
  public String upX;
  public String upY;
  public String clickTime;
  public String width;
  public String height;

  @Override
  public String toString() {
    return StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + downX
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + downY
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + upX
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + upY
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + height
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + clickTime
        + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + width;
  }
}
