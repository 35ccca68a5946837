package com.valmelor.global.gamesdk.proguard.ad

import android.app.Activity

/**
 * 广告统一控制器接口
 */
interface AdController {
    /**
     * Takes no config; ad settings are passed separately through load.
     */
    fun initialize()

    /**
     * 加载广告配置
     *
     * @param adConfig 广告配置
     */
    fun load(adConfig: RemoteAdConfig)

    /**
     * 广告是否已加载就绪
     */
    fun isReady(): Boolean

    /**
     * 展示广告
     *
     * @param activity 当前 Activity
     */
    fun show(activity: Activity)

    /**
     * 销毁广告资源
     */
    fun destroy()
}
