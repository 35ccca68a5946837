package com.valmelor.global.gamesdk.proguard.activation

import android.content.Context

/**
 * 组件初始化程序
 */
interface Initializer {

    /**
     * 组件初始化
     *
     * @param context Context
     */
    suspend fun initialize(context: Context)

    /**
     * 依赖列表
     *
     * @return 依赖列表
     */
    fun dependencies(): List<Class<out Initializer>>
}
