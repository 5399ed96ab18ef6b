/*
 * On a click, opens an AdDialog over the app-open activity, handing it this listener's ad id and
 * the activity's playback control, and routes the dialog's dismissal back to the activity's
 * onDialogDismissed.
 */
package com.tornerel.tax.ads;

import android.content.DialogInterface;
import android.view.View;

import com.tornerel.tax.ads.dialog.AdDialog;
import com.tornerel.tax.ui.AppOpenAdActivity;

public class AppOpenCloseClickListener implements View.OnClickListener {
    public final AppOpenAdActivity activity;
    public final String adId;

    public AppOpenCloseClickListener(AppOpenAdActivity activity
            , String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    @Override
    public void onClick(View v) {
        AdDialog dialog = new AdDialog(activity);
        dialog.adId = adId;
        dialog.playbackControl = activity.playbackControl;
        // The dismiss listener is attached before showDialog, so any dismissal after showing
        // reaches the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onDialogDismissed(activity);
            }
        });
        dialog.showDialog();
    }
}
