/*
 * Adjusts an activity in two independent steps, each with its own catch so a failure in one does
 * not skip the other. First, when the activity's styled attributes ask for the wallpaper to show,
 * the current wallpaper drawable becomes the window background. Then, on Lollipop and later, a
 * task-root activity sets its recents task description from the label and icon of its base
 * context's application info.
 */
package com.seltatra.gaia.client.fixer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.com.android.internal.RN;

public final class ActivityFixer {
    private static final String TAG = GaiaConstants.getClassTag(ActivityFixer.class);

    private ActivityFixer() {
    }

    public static void fixActivity(Activity activity) {
        Logger.debug(TAG, "fixActivity start");
        // The application info comes from the base context rather than from the activity, so the
        // label and icon are that context's.
        Context activityContext = activity.getBaseContext();
        try {
            TypedArray ta = activity.obtainStyledAttributes(RN.G.styleable.Window.get());
            if (ta != null) {
                // A missing attribute reads as false, which leaves the window background
                // unchanged.
                if (ta.getBoolean(RN.G.styleable.Window_windowShowWallpaper.get(), false)) {
                    activity.getWindow().setBackgroundDrawable(WallpaperManager.getInstance(activity).getDrawable());
                }
                ta.recycle();
            }
        } catch (Throwable e) {
            Logger.error(TAG, "fixActivity: error ", e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = activity.getIntent();
            ApplicationInfo guestApplicationInfo = activityContext.getApplicationInfo();
            PackageManager pm = activity.getPackageManager();
            // The description is only set when the intent is non-null and the activity is the root
            // of its task.
            if (intent != null && activity.isTaskRoot()) {
                try {
                    // Concatenating with an empty string turns the CharSequence label into a
                    // String.
                    String label = guestApplicationInfo.loadLabel(pm) + "";
                    Drawable icon = guestApplicationInfo.loadIcon(pm);
                    Bitmap titleIcon = null;
                    // Only a BitmapDrawable can hand over a Bitmap; any other icon leaves
                    // titleIcon null, so the description carries just the label.
                    if (icon instanceof BitmapDrawable) {
                        titleIcon = ((BitmapDrawable) icon).getBitmap();
                    }
                    ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(label, titleIcon);
                    activity.setTaskDescription(taskDescription);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.debug(TAG, "fixActivity over");
    }
}
