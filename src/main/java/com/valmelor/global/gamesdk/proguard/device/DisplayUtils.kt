/*
 * Converts dp and sp values to whole pixels using the system display metrics, which are read once
 * when the object loads.
 */
package com.valmelor.global.gamesdk.proguard.device

import android.content.res.Resources

object DisplayUtils {

    private val density = Resources.getSystem().displayMetrics.density // 屏幕密度

    private val scaledDensity = Resources.getSystem().displayMetrics.scaledDensity // 字号密度


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 is 7.5, and 7.5
     * + 0.5 truncates to 8px.
     */
    fun dpToPx(dp: Int): Int = ((dp * density) + 0.5f).toInt()

    fun dpToPx(dp: Float): Int = ((dp * density) + 0.5f).toInt()

    fun spToPx(sp: Int): Int = ((sp * scaledDensity) + 0.5f).toInt()

    fun spToPx(sp: Float): Int = ((sp * scaledDensity) + 0.5f).toInt()
}
