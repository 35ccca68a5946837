/*
 * Loads the user profile from the API and then saves it. It uses checkLogin with the saved uid and
 * token when AccountRepository has a token, and firstLogin otherwise. getUserProfile runs on the
 * main dispatcher, so both callbacks are invoked there. saveUserProfile writes the token and
 * account entries in its own GlobalScope coroutine, which nobody awaits.
 */
package com.valmelor.global.gamesdk.proguard.auth

import android.content.Context
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.api.toNetworkError
import com.valmelor.global.gamesdk.proguard.api.toResult
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import com.valmelor.global.gamesdk.proguard.store.AccountEntry
import com.valmelor.global.gamesdk.proguard.store.AccountRepository
import com.valmelor.global.gamesdk.proguard.store.TokenEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AuthServiceImpl(private val appContext: Context) : AuthService {

    private suspend fun fetchCurrentProfile(): ApiResult<UserProfile> {
        return ApiClient.apiService.firstLogin().toResult()
    }

    private suspend fun fetchProfileFor(userId: String, token: String): ApiResult<UserProfile> {
        return ApiClient.apiService.checkLogin(uid = userId, token = token).toResult()
    }

    override fun getUserProfile(failed: () -> Unit, success: (UserProfile) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val repository = AccountRepository.getInstance(appContext)
            val cached = repository.getToken()
            // An exception from either request is converted with toNetworkError and becomes the
            // result, so it does not escape the coroutine.
            val result: ApiResult<UserProfile> = try {
                if (cached != null) {
                    fetchProfileFor(cached.uid, cached.token)
                } else {
                    fetchCurrentProfile()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                e.toNetworkError()
            }

            when (result) {
                is ApiResult.Failure -> {
                    // Error code 1037 drops the saved login before reporting the failure
                    if (result.code == 1037) {
                        repository.clearTokens()
                    }
                    failed()
                }
                is ApiResult.Success -> {
                    // The save is only launched here and not awaited, so success can run before
                    // the token and account entries are written.
                    saveUserProfile(result.data)
                    success(result.data)
                }
            }
        }
    }

    override fun saveUserProfile(userProfile: UserProfile) {
        GlobalScope.launch {
            // Stores the uid and token that getUserProfile passes to checkLogin when it finds a
            // cached token.
            val token = TokenEntry(
                uid = userProfile.userId,
                token = userProfile.token,
                username = userProfile.username
            )
            AccountRepository.getInstance(appContext).insertToken(token)
            AccountRepository.getInstance(appContext).insertAccount(
                AccountEntry(userProfile.userId, userProfile.username, userProfile.password, userProfile.email)
            )
        }
    }
}
