/*
 * Runs third-party sign-in and binds the signed-in account to the user on the server. A provider
 * is created on first use and then reused, and its listener either triggers the bind call or posts
 * a login error. The bind outcome is posted as an ApiResult for the fragment to observe. On
 * success the cached profile is updated first, so the bind screen reads the new status the next
 * time it opens.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.internal.ui.ObservableValue
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.api.toNetworkError
import com.valmelor.global.gamesdk.proguard.api.toResult
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.social.FacebookSignInProvider
import com.valmelor.global.gamesdk.proguard.social.GoogleSignInProvider
import com.valmelor.global.gamesdk.proguard.social.SignInProvider
import com.valmelor.global.gamesdk.proguard.social.ThirdPartyUser
import kotlinx.coroutines.launch

internal class BindAccountViewModel : ViewModel() {

    /**
     * The fragment observes only the read-only LiveData view. Values are posted only from inside
     * this class.
     */
    private val loginErrorState = ObservableValue<Boolean>()
    val errorLiveData: LiveData<Boolean>
        get() = loginErrorState

    private val bindResultState = ObservableValue<ApiResult<*>>()
    val bindResult: LiveData<ApiResult<*>>
        get() = bindResultState

    /**
     * The providers live as long as the view model, so a sign-in started before a configuration
     * change still delivers its result to the same provider and listener.
     */
    private var googleLogin: GoogleSignInProvider? = null
    private var facebookLogin: FacebookSignInProvider? = null

    private fun bindAccount(user: ThirdPartyUser) = viewModelScope.launch {
        // A thrown exception from the request or its conversion is logged and turned into a
        // network-error result. Either way, exactly one result is posted per bind attempt.
        val result = try {
            ApiClient.apiService.bindThirdAccount(user.platform, user.id, user.name, user.email)
                .toResult()
                .apply {
                    if (this is ApiResult.Success) {
                        // The cache is updated only on Success and before the result is posted, so
                        // observers that react to success see the updated profile.
                        recordBinding(user)
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            e.toNetworkError()
        }
        bindResultState.value = result
    }

    private fun recordBinding(user: ThirdPartyUser) {
        val profile = AppCache.getUserProfile()
        // Only the platform string "gg" marks Google. Any other platform value marks Facebook.
        if (user.platform == "gg") {
            profile.thirdPartyBindStatus.googleBindStatus.status = 1
        } else {
            profile.thirdPartyBindStatus.facebookBindStatus.status = 1
        }
    }

    fun startGoogleLogin(fragment: Fragment) {
        // Creating the provider only once means the listener is registered a single time, even
        // across repeated clicks.
        if (googleLogin == null) {
            googleLogin = GoogleSignInProvider().also {
                it.setListener(object : SignInProvider.SignInListener {

                    override fun onSuccess(user: ThirdPartyUser) {
                        bindAccount(user)
                    }

                    override fun onFailure() {
                        // The false value carries no meaning, because observers react to the
                        // emission itself.
                        loginErrorState.value = false
                    }
                })
            }
        }
        googleLogin?.signIn(fragment)
    }

    fun startFacebookLogin(fragment: Fragment) {
        if (facebookLogin == null) {
            facebookLogin = FacebookSignInProvider().also {
                it.setListener(object : SignInProvider.SignInListener {

                    override fun onSuccess(user: ThirdPartyUser) {
                        bindAccount(user)
                    }

                    override fun onFailure() {
                        loginErrorState.value = false
                    }
                })
            }
        }
        facebookLogin?.signIn(fragment)
    }

    /**
     * Both providers get every result, and either one may still be null if its sign-in was never
     * started.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googleLogin?.onActivityResult(requestCode, resultCode, data)
        facebookLogin?.onActivityResult(requestCode, resultCode, data)
    }
}
