/*
 * Maps the integer platform ids from remote config to ad networks; any unknown id becomes NONE.
 */
package com.valmelor.global.gamesdk.proguard.ad

enum class AdPlatform(val value: Int) {
    NONE(-1),
    FACEBOOK(1),
    GOOGLE(2);
    companion object {
        fun fromValue(value: Int): AdPlatform {
            return when (value) {
                1 -> FACEBOOK
                2 -> GOOGLE
                else -> NONE
            }
        }
    }
}
