/*
 * Supplies the SDK keys, channel name and photo cache path that AppManager reads during setup. The
 * key properties are getters that return fixed text. photoCacheDir is built once, when the object
 * is first touched, from the external storage root and the app's package name. That first access
 * must therefore come after AppManager.init has set mContext.
 */
package com.norretix.seato.config

import android.os.Environment
import com.norretix.seato.manager.AppManager
import java.io.File

object AppConfig {
    val umengAppKey: String
        get() = "YOUR_UMENG_APP_KEY"
    val channelId: String
        get() = "official"

    val buglyAppId: String
        get() = "YOUR_BUGLY_APP_ID"

    val wxAppId: String
        get() = "YOUR_WX_APP_ID"
    val miniProgramId: String
        get() = "YOUR_MINI_PROGRAM_ID"

    val qqAppId: String
        get() = "YOUR_QQ_APP_ID"

    //照片缓存目录，外部存储/Android/data/包名/cache/photo/
    val photoCacheDir: String = (Environment.getExternalStorageDirectory().absolutePath + File.separator
                + "Android" + File.separator + "data" + File.separator
                + AppManager.getInstance().mContext.packageName + File.separator
                + "cache" + File.separator + "photo" + File.separator)

    private const val digestA = "YOUR_SECRET_A"

    private const val digestB = "YOUR_SECRET_B"
}
