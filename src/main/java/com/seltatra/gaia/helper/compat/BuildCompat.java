/*
 * Answers device questions from android.os.Build: it gives a trimmed manufacturer string, matches
 * it case-insensitively against one fixed manufacturer name, and offers API-level checks that each
 * compare Build.VERSION.SDK_INT with a fixed threshold. Every method is static and keeps no state
 * besides the fixed name, so none depends on call order.
 */
package com.seltatra.gaia.helper.compat;

import android.os.Build;

public class BuildCompat {

    private static String targetManufacturer = "samsung";

    public static String getManufacturer() {
        // A null manufacturer becomes an empty string so callers can use string methods without a
        // null check; an empty string does not contain the target, so isTargetManufacturer returns
        // false in that case.
        if (Build.MANUFACTURER == null)
            return "";
        return Build.MANUFACTURER.trim();
    }

    public static boolean isTargetManufacturer() {
        // Both sides are lowercased and compared by substring, not equality, so "Samsung" and
        // "SAMSUNG Electronics" both match.
        return getManufacturer().toLowerCase().contains(targetManufacturer.toLowerCase());
    }

    public static boolean isNotTargetManufacturer() {
        return !isTargetManufacturer();
    }


    public static int getPreviewSdkInt() {
        int previewSdkInt = 0;
        // PREVIEW_SDK_INT exists only from API 23. Any failure while reading it is caught and
        // yields 0, which the callers treat as "not a preview".
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                previewSdkInt = Build.VERSION.PREVIEW_SDK_INT;
            } catch (Throwable e) {
                previewSdkInt = 0;
            }
        }
        return previewSdkInt;
    }

    public static boolean isNougatPreviewOrLater() {
        // Any SDK above 25 is true. SDK 25 counts only when it reports a preview build: SDK 25
        // with preview 1 gives true, and SDK 25 with preview 0 gives false.
        return (Build.VERSION.SDK_INT == 25 && getPreviewSdkInt() > 0 || Build.VERSION.SDK_INT > 25);
    }

    public static boolean isNougatMr1() {
        return (Build.VERSION.SDK_INT == 25);
    }

    public static boolean isLollipopLevel() {
        // This is an exact match on 21 and 22 only, unlike the OrLater checks, so 23 returns
        // false.
        return Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21 ;
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isIcsMr1OrLater() {
        return Build.VERSION.SDK_INT >= 15;
    }

    /**
     * Jelly bean, 16
     *
     * @return api16
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /**
     * Jelly bean mr1, 17
     *
     * @return api17
     */
    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isNougatMr1OrLater() {
        return Build.VERSION.SDK_INT >= 25;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= 28;
    }

}
