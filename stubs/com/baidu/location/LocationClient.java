// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): the device's position
// comes from the system properties greencampus.location.latitude and .longitude (defaults 39.9990,
// 116.3100). Each start() reports it once, on the main thread, to the registered listeners, unless
// stop() came first.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(() -> {
            if (!mStarted) {
                return;
            }
            BDLocation location = new BDLocation(
                    Double.parseDouble(System.getProperty("greencampus.location.latitude", "39.9990")),
                    Double.parseDouble(System.getProperty("greencampus.location.longitude", "116.3100")));
            for (BDLocationListener listener : mListeners) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }
}
