/*
 * Pairs a user profile with the name of its sign-in platform.
 */
package com.valmelor.global.gamesdk.proguard.login

import com.valmelor.global.gamesdk.proguard.model.UserProfile

data class UserProfileWrapper(val platform: String, val userProfile: UserProfile)
