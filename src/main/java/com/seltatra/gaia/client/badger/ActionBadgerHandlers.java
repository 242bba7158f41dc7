/*
 * Maps badge broadcast actions that several launchers share to BadgerInfo. Each nested handler
 * reports its action and, in parseIntent, pulls the package and the count from the intent's extras
 * through the base class's readCount and badger helpers. These handlers never return null: a
 * missing package extra yields a null package and a missing count yields 0.
 */
package com.seltatra.gaia.client.badger;

import android.content.Intent;

import com.seltatra.gaia.remote.BadgerInfo;

/**
 * Badge broadcasts that several launchers share.
 */
public class ActionBadgerHandlers {

    /**
     * The common BADGE_COUNT_UPDATE broadcast (Samsung, LG, Asus and others).
     */
    public static class BadgeCountUpdateHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "android.intent.action.BADGE_COUNT_UPDATE";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            return badger(intent.getStringExtra("badge_count_package_name"), readCount(intent, "badge_count"));
        }
    }

    /**
     * APPLICATION_MESSAGE_UPDATE, naming the component and the count as text.
     */
    public static class ApplicationMessageUpdateHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "android.intent.action.APPLICATION_MESSAGE_UPDATE";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            String component = intent.getStringExtra("android.intent.extra.update_application_component_name");
            // The component is flattened as "package/class": "com.example/.Main" gives
            // "com.example"; a value without a slash is used whole, and null stays null.
            String packageName = component != null && component.contains("/")
                    ? component.substring(0, component.indexOf('/')) : component;
            // The count arrives as text, so readCount parses it; a message that is not a number
            // gives 0.
            return badger(packageName, readCount(intent, "android.intent.extra.update_application_message_text"));
        }
    }

    /**
     * The ADW launcher's counter broadcast.
     */
    public static class AdwCounterHandler extends ActionBadgerHandler {
        @Override
        public String getAction() {
            return "org.adw.launcher.counter.SEND";
        }

        @Override
        public BadgerInfo parseIntent(Intent intent) {
            return badger(intent.getStringExtra("PNAME"), readCount(intent, "COUNT"));
        }
    }
}
