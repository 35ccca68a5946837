package com.valmelor.global.gamesdk.proguard.social

/**
 * The third party user.
 *
 * @property id Unique id.
 * @property name User name.
 * @property email User registered email.
 */
data class ThirdPartyUser(
    val id: String,
    val name: String,
    val email: String?,
    val platform: String
)
