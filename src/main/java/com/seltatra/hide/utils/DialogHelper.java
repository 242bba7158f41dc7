/*
 * Gives the positive, negative and neutral buttons of an AlertDialog the accent colour. It has an
 * effect only after the dialog is shown, because before that getButton returns null and each
 * button is skipped.
 */
package com.seltatra.hide.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.parallelapps.dualappspro.R;

public class DialogHelper {

    /**
     * Gives a shown dialog's buttons the app's accent colour.
     */
    public static void styleDialog(Activity activity, AlertDialog dialog) {
        int color = activity.getResources().getColor(R.color.colorAccent);
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }
}
