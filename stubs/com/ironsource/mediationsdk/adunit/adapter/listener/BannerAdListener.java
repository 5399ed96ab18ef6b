// Stand-in for ironSource mediation's adapter banner listener
// (com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener).
package com.ironsource.mediationsdk.adunit.adapter.listener;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface BannerAdListener {

  void onAdLoadSuccess(View adView, FrameLayout.LayoutParams layoutParams);

  void onAdOpened();

  void onAdClicked();

  void onAdLoadFailed(AdapterErrorType type, int errorCode, String errorMessage);
}
