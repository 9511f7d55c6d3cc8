/*
 * Stand-in for the AMap location SDK (positioning needs a device's GPS, Wi-Fi and cell radios).
 * The position comes from the system properties seato.location.lat and seato.location.lng; when
 * they are unset or not numbers, the listener gets an AMapLocation whose error code says so. It
 * answers on the main thread, once for a once-only option, else every two seconds until stopped.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final long INTERVAL = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, INTERVAL);
            }
            if (listener != null) {
                listener.onLocationChanged(currentLocation());
            }
        }
    };

    /**
     * The context is ignored here, whereas the real client needs it to reach the device's location
     * services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    private static AMapLocation currentLocation() {
        try {
            return new AMapLocation(Double.parseDouble(System.getProperty("seato.location.lat", "")),
                    Double.parseDouble(System.getProperty("seato.location.lng", "")));
        } catch (NumberFormatException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
    }
}
