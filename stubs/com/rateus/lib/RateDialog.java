// Stand-in for the rate-us library's dialog (com.rateus.lib.RateDialog): asks for 1 to 5 stars and tells the RateListener the answer; nothing opens the store.
package com.rateus.lib;

import android.app.Activity;
import android.app.AlertDialog;

import com.rateus.lib.listener.RateListener;

public class RateDialog {

    private static final String[] STARS = {"★", "★★", "★★★", "★★★★", "★★★★★"};

    /**
     * Shows the dialog: a choice of 1 to 5 stars, "No, thanks" and "Later". 4 or 5 stars give
     * onRated, fewer give onFeedback; dismissing it counts as "Later".
     */
    public void show(Activity activity, RateListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setItems(STARS, (dialog, which) -> {
                    if (which + 1 >= 4) {
                        listener.onRated();
                    } else {
                        listener.onFeedback();
                    }
                })
                .setNegativeButton("No, thanks", (dialog, which) -> listener.onDeclined())
                .setNeutralButton("Later", (dialog, which) -> listener.onLater())
                .setOnCancelListener(dialog -> listener.onLater())
                .show();
    }
}
