/*
 * Builds the close-confirmation layout in code and shows it from showDialog(). The layout holds a
 * message, the ad id when one is set, and Continue and Close buttons aligned to the end. Set adId
 * and playbackControl before showDialog(), because both are read only while the layout is built
 * and the dialog is shown.
 */
package com.tornerel.tax.ads.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerel.tax.support.ViewUtils;
import com.tornerel.tax.ui.PlaybackControl;

/**
 * Asks whether to close the ad. The video pauses while it is up; "Close" sets
 * playbackControl.closeRequested, and either button (or back) dismisses it.
 */
public class AdDialog extends Dialog {
    /**
     * The id line is added only when this is non-null.
     */
    public String adId;
    /**
     * If this is null, neither button touches playback and the video is not paused.
     */
    public PlaybackControl playbackControl;

    public AdDialog(Activity activity) {
        super(activity);
    }

    public void showDialog() {
        // A window feature must be requested before setContentView, so showDialog() works only
        // once per dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp is converted to pixels and used as the padding on all four sides.
        int padding = ViewUtils.dpToPxByDensity(getContext(), 16);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(getContext());
        message.setText("Close this ad?");
        message.setTextSize(18);
        layout.addView(message);
        if (adId != null) {
            TextView id = new TextView(getContext());
            id.setText("Ad " + adId);
            id.setTextSize(12);
            layout.addView(id);
        }

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        Button resume = new Button(getContext());
        resume.setText("Continue");
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only dismisses and leaves closeRequested as it was.
                dismiss();
            }
        });
        Button close = new Button(getContext());
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackControl != null) {
                    // The flag is set before dismiss(), so anything that reacts to the dismissal
                    // already sees the close request.
                    playbackControl.closeRequested = true;
                }
                dismiss();
            }
        });
        buttons.addView(resume);
        buttons.addView(close);
        layout.addView(buttons);
        setContentView(layout);

        if (playbackControl != null) {
            // Playback is paused before the dialog appears, so the video is not running behind it.
            playbackControl.pause();
        }
        show();
    }
}
