// Stand-in for ironSource mediation's banner size (com.ironsource.mediationsdk.ISBannerSize).
package com.ironsource.mediationsdk;

public class ISBannerSize {

  public static final ISBannerSize BANNER = new ISBannerSize(320);
  // Adaptive size: a phone gets the 320 dp wide banner.
  public static final ISBannerSize SMART = new ISBannerSize(320);

  private final int width;

  private ISBannerSize(int width) {
    this.width = width;
  }

  public int getWidth() {
    return width;
  }
}
