/*
 * Shares one LocationHelper that starts single-fix AMap location requests and also exposes a fixed
 * pair of coordinates.
 */
package com.norretix.seato.manager

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/**
 * 定位辅助类
 */
class LocationHelper private constructor() {
    companion object {
        @Volatile
        private var instance: LocationHelper? = null

        @Synchronized
        fun getInstance(): LocationHelper {
            if (instance == null) {
                instance = LocationHelper()
            }
            return instance!!
        }
    }


    /**
     * Constant values that startLocation never updates.
     */
    val latitude = 36.066469
    val longitude = 120.382935

    /**
     * Each call creates a new client with address lookup and Hight_Accuracy mode, then starts it;
     * the fix arrives through listener, and only the caller keeps the returned client.
     */
    fun startLocation(context: Context, listener: AMapLocationListener): AMapLocationClient {
        val mLocationClient = AMapLocationClient(context)

        var mLocationOption = AMapLocationClientOption()
        mLocationOption.isNeedAddress = true
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // A once-location client delivers one result instead of continuous updates.
        mLocationOption.isOnceLocation = true
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.setLocationListener(listener)
        mLocationClient.startLocation()
        return mLocationClient
    }
}
