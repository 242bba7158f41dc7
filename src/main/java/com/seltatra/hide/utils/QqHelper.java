/*
 * Builds a deep link by appending the caller's key to a fixed URI prefix and returns whether some
 * app accepted it. When no app can handle the link, the user sees a short toast and false is
 * returned.
 */
package com.seltatra.hide.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.parallelapps.dualappspro.R;

public class QqHelper {

    /**
     * Opens QQ on the group with the given key; without QQ the user is told so.
     */
    public static boolean joinQqGroup(Activity activity, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.qq_not_installed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
