// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (fetch interval and timeout).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

  final long minimumFetchIntervalInSeconds;
  final long fetchTimeoutInSeconds;

  private FirebaseRemoteConfigSettings(Builder builder) {
    minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
  }

  @Override
  public String toString() {
    return "minimumFetchInterval=" + minimumFetchIntervalInSeconds + "s fetchTimeout=" + fetchTimeoutInSeconds + "s";
  }

  public static class Builder {

    private long minimumFetchIntervalInSeconds = 12 * 60 * 60;
    private long fetchTimeoutInSeconds = 60;

    public Builder setMinimumFetchIntervalInSeconds(long seconds) {
      minimumFetchIntervalInSeconds = seconds;
      return this;
    }

    /**
     * This stub accepts any value, unlike the real builder, which throws IllegalArgumentException
     * for a negative duration.
     */
    public Builder setFetchTimeoutInSeconds(long seconds) {
      fetchTimeoutInSeconds = seconds;
      return this;
    }

    public FirebaseRemoteConfigSettings build() {
      return new FirebaseRemoteConfigSettings(this);
    }
  }
}
