/*
 * Turns calls on launcher badge providers into BadgerInfo, in two shapes. ValuesHandler reads a
 * ContentValues argument of an insert or update, while CallHandler reads the extras Bundle of a
 * provider call(). Each concrete handler only hands its uri or method and its package and count
 * keys to one of these bases. parseCall returns null when the expected argument is absent;
 * otherwise a null package falls back to the calling guest's package in the base class's badger
 * helper.
 */
package com.seltatra.gaia.client.badger;

import android.content.ContentValues;
import android.os.Bundle;

import com.seltatra.gaia.remote.BadgerInfo;

/**
 * Launcher badge providers, one protocol each.
 */
public class ProviderBadgerHandlers {

    /**
     * Written as values (package key, count key) by insert or update.
     */
    abstract static class ValuesHandler extends ProviderBadgerHandler {
        private final String uri;
        private final String packageKey;
        private final String countKey;

        ValuesHandler(String uri, String packageKey, String countKey) {
            this.uri = uri;
            this.packageKey = packageKey;
            this.countKey = countKey;
        }

        @Override
        public String getUri() {
            return uri;
        }

        @Override
        public BadgerInfo parseCall(String methodName, Object... args) {
            ContentValues values = findValues(args);
            // With no ContentValues among the arguments, as in a query, no badge is set.
            if (values == null) {
                return null;
            }
            // The count may be stored as Integer, Long or String; toCount turns each into an int
            // and anything else into 0.
            return badger(packageName(values.getAsString(packageKey)), toCount(values.get(countKey)));
        }

        /**
         * Subclasses override this to cut a package out of a richer key value; by default the
         * value is taken as is.
         */
        String packageName(String value) {
            return value;
        }
    }

    /**
     * Sent as the extras (package key, count key) of a provider call.
     */
    abstract static class CallHandler extends ProviderBadgerHandler {
        private final String method;
        private final String packageKey;
        private final String countKey;

        CallHandler(String method, String packageKey, String countKey) {
            this.method = method;
            this.packageKey = packageKey;
            this.countKey = countKey;
        }

        @Override
        public String getUri() {
            return "content://" + method + "/" + method;
        }

        @Override
        public BadgerInfo parseCall(String methodName, Object... args) {
            // findExtras searches from the last argument back, so the trailing extras Bundle wins
            // over any earlier Bundle argument.
            Bundle extras = findExtras(args);
            if (extras == null) {
                return null;
            }
            // A null packageKey skips the lookup, so the badge goes to the calling guest.
            String packageName = packageKey != null ? extras.getString(packageKey) : null;
            // A flattened component such as "com.example/.Main" is cut to "com.example".
            if (packageName != null && packageName.contains("/")) {
                packageName = packageName.substring(0, packageName.indexOf('/'));
            }
            return badger(packageName, toCount(extras.get(countKey)));
        }
    }

    /**
     * Samsung's badge provider.
     */
    public static class SamsungHandler extends ValuesHandler {
        public SamsungHandler() {
            super("content://com.sec.badge/apps", "package", "badgecount");
        }
    }

    /**
     * Nova launcher's unread counts (TeslaUnread), tagged "package/class".
     */
    public static class NovaHandler extends ValuesHandler {
        public NovaHandler() {
            super("content://com.teslacoilsw.notifier/unread_count", "tag", "count");
        }

        @Override
        String packageName(String tag) {
            // Tag "com.example/com.example.Main" yields "com.example"; a tag without a slash is
            // used whole.
            return tag != null && tag.contains("/") ? tag.substring(0, tag.indexOf('/')) : tag;
        }
    }

    /**
     * Sony's home screen resource provider.
     */
    public static class SonyHandler extends ValuesHandler {
        public SonyHandler() {
            super("content://com.sonymobile.home.resourceprovider/badge", "package_name", "badge_count");
        }
    }

    /**
     * The Everything.me launcher.
     */
    public static class EverythingMeHandler extends ValuesHandler {
        public EverythingMeHandler() {
            super("content://me.everything.badger/apps", "package_name", "count");
        }
    }

    /**
     * Huawei's and Honor's launchers: call("change_badge").
     */
    public static class HuaweiHandler extends CallHandler {
        public HuaweiHandler() {
            super("change_badge", "package", "badgenumber");
        }
    }

    /**
     * ZUK's and OPPO's launchers: call("setAppBadgeCount"), for the caller's own package.
     */
    public static class ZukHandler extends CallHandler {
        public ZukHandler() {
            // With no package key, the badge always goes to the calling guest's own package.
            super("setAppBadgeCount", null, "app_badge_count");
        }
    }

    /**
     * Yandex launcher: call("setBadgeNumber"), the count as text.
     */
    public static class YandexHandler extends CallHandler {
        public YandexHandler() {
            // toCount parses the text count, so "5" gives 5 and non-digits give 0.
            super("setBadgeNumber", "package", "badges_count");
        }
    }

    /**
     * ZTE's launcher: call("setAppUnreadCount"), naming a flattened component.
     */
    public static class ZteHandler extends CallHandler {
        public ZteHandler() {
            // The component name goes through CallHandler's slash cut rather than ComponentName
            // parsing.
            super("setAppUnreadCount", "app_badge_component_name", "app_badge_count");
        }
    }
}
