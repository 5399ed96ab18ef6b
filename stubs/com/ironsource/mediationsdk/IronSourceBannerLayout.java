// Stand-in for ironSource mediation's banner view (com.ironsource.mediationsdk.IronSourceBannerLayout):
// a FrameLayout that holds the banner listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {

  private LevelPlayBannerListener listener;

  public IronSourceBannerLayout(Activity activity) {
    super(activity);
  }

  public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
    this.listener = listener;
  }

  LevelPlayBannerListener getLevelPlayBannerListener() {
    return listener;
  }
}
