/*
 * Two banner sizes in dp, converted to pixels by TorneRelBannerAds.
 */
package com.tornerel.tax.core;

/** Banner sizes, in dp. */
public enum AdSize {
  Banner_320_50(320, 50),
  Banner_300_250(300, 250);

  public final int width;
  public final int height;

  AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
