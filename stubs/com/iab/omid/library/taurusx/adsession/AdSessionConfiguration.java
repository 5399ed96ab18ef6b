// Stand-in for the Open Measurement (OM) SDK's AdSessionConfiguration: creative/impression types and event owners.
package com.iab.omid.library.taurusx.adsession;

public final class AdSessionConfiguration {

  private final CreativeType creativeType;
  private final ImpressionType impressionType;
  private final Owner impressionOwner;
  private final Owner mediaEventsOwner;
  private final boolean isolateVerificationScripts;

  private AdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner,
      Owner mediaEventsOwner, boolean isolateVerificationScripts) {
    this.creativeType = creativeType;
    this.impressionType = impressionType;
    this.impressionOwner = impressionOwner;
    this.mediaEventsOwner = mediaEventsOwner;
    this.isolateVerificationScripts = isolateVerificationScripts;
  }

  public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
      ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner,
      boolean isolateVerificationScripts) {
    // This stub stores the arguments unchecked, unlike the real factory, which throws
    // IllegalArgumentException for invalid combinations such as an impression owner of NONE.
    return new AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner,
        isolateVerificationScripts);
  }

  public boolean isNativeMediaEventsOwner() {
    return mediaEventsOwner == Owner.NATIVE;
  }

  @Override
  public String toString() {
    return "creativeType=" + creativeType + " impressionType=" + impressionType + " impressionOwner="
        + impressionOwner + " mediaEventsOwner=" + mediaEventsOwner + " isolateVerificationScripts="
        + isolateVerificationScripts;
  }
}
