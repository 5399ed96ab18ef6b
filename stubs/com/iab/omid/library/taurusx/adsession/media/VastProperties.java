// Stand-in for the Open Measurement (OM) SDK's VastProperties: skip offset, autoplay and position of a video ad.
package com.iab.omid.library.taurusx.adsession.media;

public final class VastProperties {

  private final float skipOffset;
  private final boolean autoPlay;
  private final Position position;

  private VastProperties(float skipOffset, boolean autoPlay, Position position) {
    this.skipOffset = skipOffset;
    this.autoPlay = autoPlay;
    this.position = position;
  }

  public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean isAutoPlay,
      Position position) {
    return new VastProperties(skipOffset, isAutoPlay, position);
  }

  @Override
  public String toString() {
    return "skippable skipOffset=" + skipOffset + " autoPlay=" + autoPlay + " position=" + position;
  }
}
