// Stand-in for the AVOS Cloud push SDK (com.avos.avoscloud.AVInstallation): this install's push
// registration. The id is made once per install and kept in the app's preferences (in memory
// only before AVOSCloud.initialize); saving always succeeds.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {

    private static final String PREFS = "avoscloud_installation";
    private static final String KEY_ID = "installation_id";

    private static final AVInstallation sCurrent = new AVInstallation();

    private String mMemoryId;

    private AVInstallation() {
    }

    public static AVInstallation getCurrentInstallation() {
        return sCurrent;
    }

    public synchronized String getInstallationId() {
        Context context = AVOSCloud.getContext();
        if (context == null) {
            if (mMemoryId == null) {
                mMemoryId = newId();
            }
            return mMemoryId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = mMemoryId != null ? mMemoryId : newId();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /** Registers the installation; callback.done(null) follows on the main thread. */
    public void saveInBackground(final SaveCallback callback) {
        getInstallationId();
        new Handler(Looper.getMainLooper()).post(() -> callback.done(null));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
