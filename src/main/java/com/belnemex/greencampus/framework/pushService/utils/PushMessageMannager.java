/*
 * Cancels a push notification by using the hash of its action string as the notification id; a
 * null action or missing NotificationManager makes it do nothing.
 */
package com.belnemex.greencampus.framework.pushService.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 推送通知管理：每种推送（按action区分）的通知以action.hashCode()为通知id发出，故可按action取消
 */
public class PushMessageMannager {

    public static void cancelNotification(Context context, String action) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && action != null) {
            manager.cancel(action.hashCode());
        }
    }
}
