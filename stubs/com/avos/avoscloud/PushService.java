// Stand-in for the AVOS Cloud push SDK (com.avos.avoscloud.PushService): no push arrives here, so
// the activity a push would open is not needed.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
    }
}
