/*
 * Process-wide singleton holding the app context, WeChat and QQ handles, login state and port
 * selection. init must run first. It stores the context, starts logging and the analytics and
 * crash SDKs, then restores the login entity, nearby port, autoSelect flag and selected ports from
 * JSON in the default SharedPreferences. The WeChat and QQ handles are created lazily on first
 * use. The remaining fields are plain mutable state with no locking.
 */
package com.norretix.seato.manager

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.norretix.seato.app.BaseApplication
import com.norretix.seato.config.AppConfig
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.mvp.model.entity.NearByPortEntity
import com.norretix.seato.mvp.model.entity.PortEntity
import com.norretix.seato.util.Logger
import java.util.ArrayList

class AppManager private constructor() {
    private val logTag = "AppManager"
    /**
     * Built from mContext on first access, so touching this before init throws because mContext is
     * not yet set.
     */
    val mWxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(mContext, AppConfig.wxAppId, true)
    }

    val mTencent: Tencent by lazy {
        Tencent.createInstance(AppConfig.qqAppId,mContext)
    }

    lateinit var application: BaseApplication

    lateinit var mContext: Context

    var loginEntity: LoginEntity? = null

    var nearByPort:NearByPortEntity?=null

    var selectedPorts: MutableList<PortEntity> = arrayListOf()

    var autoSelect:Boolean=true

    var latitude =""

    var longitude=""

    var verified = false

    fun init(application: BaseApplication) {
        this.application = application
        // mContext must be set before the next lines, because reading AppConfig first initializes
        // photoCacheDir, which reads mContext.
        this.mContext = application.applicationContext
        Logger.init()
        UMConfigure.init(mContext, AppConfig.umengAppKey, AppConfig.channelId, MobclickAgent.EScenarioType.E_UM_NORMAL.toValue(), null)
        CrashReport.initCrashReport(mContext, AppConfig.buglyAppId, false)


        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        val loginString = sharedPreferences.getString(PreferenceKeys.loginEntity, null)
        if (!loginString.isNullOrBlank()) {
            // This writes to the singleton, which is the same object as this only when init was
            // called on getInstance().
            getInstance().loginEntity = Gson().fromJson(loginString, LoginEntity::class.java)
        }

        val nearString = sharedPreferences.getString(PreferenceKeys.nearByPort,null)
        // With no saved value, nearByPort becomes an entity built from "" and "全国", so it is not
        // null after init.
        nearByPort = if (nearString.isNullOrBlank()){
            NearByPortEntity("","全国")
        }else{
            Gson().fromJson(nearString,NearByPortEntity::class.java)
        }
        val selectedPortString = sharedPreferences.getString(PreferenceKeys.selectedPorts,null)
        autoSelect = sharedPreferences.getBoolean(PreferenceKeys.autoSelect,true)
        selectedPorts = if (selectedPortString.isNullOrBlank()){ arrayListOf() }else{
            // The TypeToken keeps the ArrayList<PortEntity> element type for Gson. A saved "[]"
            // restores an empty list.
            Gson().fromJson(selectedPortString,object : TypeToken<ArrayList<PortEntity>>() {}.type)
        }
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppManager? = null

        /**
         * Synchronized ensures only one instance is created when several threads call at once.
         * Every call takes the lock.
         */
        @Synchronized
        fun getInstance(): AppManager {
            if (null == instance) {
                instance = AppManager()
            }
            return instance!!
        }
    }


}
