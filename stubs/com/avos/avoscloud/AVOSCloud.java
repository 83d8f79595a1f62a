// Stand-in for the AVOS Cloud push SDK (com.avos.avoscloud.AVOSCloud): keeps the application
// context, where AVInstallation stores this install's id.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    private static volatile Context sContext;

    public static void initialize(Context context, String appId, String appKey) {
        sContext = context.getApplicationContext();
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }

    static Context getContext() {
        return sContext;
    }
}
