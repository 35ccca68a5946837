/*
 * Loads a user profile and reports through a failure or success callback, and saves a profile.
 */
package com.valmelor.global.gamesdk.proguard.auth

import com.valmelor.global.gamesdk.proguard.model.UserProfile

interface AuthService {
    fun getUserProfile(failed: () -> Unit, success: (UserProfile) -> Unit)
    fun saveUserProfile(userProfile: UserProfile)
}
