/*
 * Gson-mapped floater settings. The "buoy" field fills gravity and "buoy_ratio" fills percent, and
 * both default to 0.
 */
package com.valmelor.global.gamesdk.proguard.config

import com.google.gson.annotations.SerializedName

internal data class FloaterConfig(
  // 位置
  @SerializedName("buoy") var gravity: Int = 0,
  // 比例（百分比）
  @SerializedName("buoy_ratio") var percent: Int = 0
)
