/*
 * Maps single launchers' badge broadcasts to BadgerInfo through the same getAction and parseIntent
 * pair as the shared handlers, each reading its own launcher's extra keys. Every parseIntent here
 * returns a BadgerInfo, with a null package when the package extra is absent and a count of 0 when
 * the count extra is missing or unparseable.
 */
package com.seltatra.gaia.client.badger;

import android.content.ComponentName;
import android.content.Intent;

import com.seltatra.gaia.remote.BadgerInfo;

/**
 * Badge broadcasts of one launcher maker each.
 */
public class BrandBadgerHandlers {

    /**
     * Sony's home screen.
     */
    public static class SonyHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "com.sonyericsson.home.action.UPDATE_BADGE";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            // SHOW_MESSAGE defaults to true when absent, so a broadcast that omits it still sets
            // its count.
            boolean show = intent.getBooleanExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
            // When SHOW_MESSAGE is false the badge is cleared to 0, whatever MESSAGE holds.
            return badger(intent.getStringExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME"),
                    show ? readCount(intent, "com.sonyericsson.home.intent.extra.badge.MESSAGE") : 0);
        }
    }

    /**
     * HTC's shortcut counter.
     */
    public static class HtcShortcutHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "com.htc.launcher.action.UPDATE_SHORTCUT";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            // Unlike SET_NOTIFICATION below, this broadcast names the package directly.
            return badger(intent.getStringExtra("packagename"), readCount(intent, "count"));
        }
    }

    /**
     * HTC's notification counter, naming a flattened component.
     */
    public static class HtcNotificationHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "com.htc.launcher.action.SET_NOTIFICATION";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            String flattened = intent.getStringExtra("com.htc.launcher.extra.COMPONENT");
            // unflattenFromString takes "pkg/cls" or "pkg/.cls": "com.example/.Main" gives package
            // "com.example", while a value with no slash gives null and leaves the package null.
            ComponentName component = flattened != null ? ComponentName.unflattenFromString(flattened) : null;
            return badger(component != null ? component.getPackageName() : null,
                    readCount(intent, "com.htc.launcher.extra.COUNT"));
        }
    }

    /**
     * Apex launcher.
     */
    public static class ApexHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "com.anddoes.launcher.COUNTER_CHANGED";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            // Apex and HTC's shortcut handler share the "count" key; only their actions tell them
            // apart.
            return badger(intent.getStringExtra("package"), readCount(intent, "count"));
        }
    }

    /**
     * Solid launcher.
     */
    public static class SolidHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "com.majeur.launcher.intent.action.UPDATE_BADGE";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            return badger(intent.getStringExtra("com.majeur.launcher.intent.extra.BADGE_PACKAGE"),
                    readCount(intent, "com.majeur.launcher.intent.extra.BADGE_COUNT"));
        }
    }

    /**
     * OPPO's launcher; its package key is spelled so by the launcher.
     */
    public static class OppoHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "com.oppo.unsettledevent";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            // The count key is "number", read as an int or as digits by readCount.
            return badger(intent.getStringExtra("pakeageName"), readCount(intent, "number"));
        }
    }

    /**
     * vivo's launcher.
     */
    public static class VivoHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            // "notificationNum" may hold an int or digits; readCount takes either and gives 0
            // otherwise.
            return badger(intent.getStringExtra("packageName"), readCount(intent, "notificationNum"));
        }
    }
}
