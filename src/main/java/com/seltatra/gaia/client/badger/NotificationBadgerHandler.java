package com.seltatra.gaia.client.badger;

import android.app.Notification;

import com.seltatra.gaia.remote.BadgerInfo;

/**
 * The badge a posted notification gives its package: the notification's number when it sets one,
 * otherwise 1.
 */
public class NotificationBadgerHandler {

    public BadgerInfo buildBadgerInfo(String packageName, Notification notification) {
        BadgerInfo info = new BadgerInfo();
        info.packageName = packageName;
        info.badgerCount = notification.number > 0 ? notification.number : 1;
        return info;
    }
}
