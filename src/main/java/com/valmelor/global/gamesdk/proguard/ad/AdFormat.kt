/*
 * Ad formats, each paired with its string form; only rewarded video is defined.
 */
package com.valmelor.global.gamesdk.proguard.ad

enum class AdFormat(val format: String) {
    REWARDED("rewardVideo")
}
