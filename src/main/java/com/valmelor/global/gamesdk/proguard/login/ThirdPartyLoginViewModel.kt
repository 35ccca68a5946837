/*
 * Runs a Google or Facebook sign-in and then exchanges the signed-in user for a server login. Each
 * login entry point creates its provider once, with a listener, and starts sign-in from the given
 * fragment. The host must pass its activity results to onActivityResult so the providers receive
 * them. A provider success calls launchLogin, which calls thirdLogin and publishes the outcome on
 * loginResult. A provider failure sets failureState to true, and onCleared tears down both
 * providers.
 */
package com.valmelor.global.gamesdk.proguard.login

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.api.toNetworkError
import com.valmelor.global.gamesdk.proguard.api.toResult
import com.valmelor.global.gamesdk.proguard.social.FacebookSignInProvider
import com.valmelor.global.gamesdk.proguard.social.GoogleSignInProvider
import com.valmelor.global.gamesdk.proguard.social.SignInProvider
import com.valmelor.global.gamesdk.proguard.social.ThirdPartyUser
import kotlinx.coroutines.launch

class ThirdPartyLoginViewModel(application: Application) :
    AndroidViewModel(application) {
    companion object {
        private const val TAG = "ThirdPartyLoginViewMode"
    }


    /**
     * Only ever set to true. It is written with setValue, so the provider callbacks must run on
     * the main thread.
     */
    val failureState: LiveData<Boolean>
        get() = _failureLiveData

    /**
     * Holds the latest server login outcome. A Success carries the sign-in platform together with
     * the returned profile.
     */
    val loginResult: LiveData<ApiResult<UserProfileWrapper>>
        get() = _loginResultLiveData

    private val _failureLiveData = MutableLiveData<Boolean>()
    private val _loginResultLiveData = MutableLiveData<ApiResult<UserProfileWrapper>>()

    /**
     * Both are null until the matching login is first requested, and again after onCleared.
     */
    private var googleLogin: GoogleSignInProvider? = null
    private var facebookLogin: FacebookSignInProvider? = null

    /**
     * Runs in viewModelScope, so the job ends when the ViewModel is cleared. An exception thrown
     * by the request or by toResult is turned into a network-error result, so observers still
     * receive a value.
     */
    private fun launchLogin(user: ThirdPartyUser) = viewModelScope.launch {
        var loginResult: ApiResult<UserProfileWrapper>
        try {
            val apiResult = ApiClient.apiService.thirdLogin(
                user.id,
                user.name,
                user.email,
                user.platform
            ).toResult()
            // A Failure passes through unchanged. A Success is rewrapped: a profile P from a user
            // with platform "google" becomes Success(UserProfileWrapper("google", P)).
            loginResult = when (apiResult) {
                is ApiResult.Success -> ApiResult.Success(UserProfileWrapper(user.platform, apiResult.data))
                is ApiResult.Failure -> apiResult
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            loginResult = ex.toNetworkError()
        }
        // viewModelScope dispatches on the main thread, which setValue requires.
        _loginResultLiveData.value = loginResult
    }

    /**
     * Signs Google out, cancels Facebook, and drops both references so the listeners no longer
     * reach this ViewModel.
     */
    override fun onCleared() {
        googleLogin?.signOut()
        googleLogin = null
        facebookLogin?.onCancel()
        facebookLogin = null
    }

    fun loginWithGoogle(fragment: Fragment) {
        // The listener is attached only when the provider is created. Later calls reuse the same
        // provider and listener.
        if (googleLogin == null) {
            googleLogin =
                GoogleSignInProvider().apply {
                    setListener(
                        object : SignInProvider.SignInListener {
                            override fun onFailure() {
                                Log.e(TAG, "Google sign in failed.")
                                _failureLiveData.value = true
                            }

                            override fun onSuccess(user: ThirdPartyUser) {
                                Log.d(TAG, "Google sign in success. user=$user")
                                launchLogin(user)
                            }
                        }
                    )
                }
        }
        // Not null here, because the branch above assigns it when it is missing.
        googleLogin!!.signIn(fragment)
    }

    fun loginWithFacebook(fragment: Fragment) {
        // Same lazy set-up as the Google path, reporting through the same two LiveData fields.
        if (facebookLogin == null) {
            facebookLogin =
                FacebookSignInProvider().apply {
                    setListener(object : SignInProvider.SignInListener {
                        override fun onFailure() {
                            Log.e(TAG, "Facebook sign in failed.")
                            _failureLiveData.value = true
                        }

                        override fun onSuccess(user: ThirdPartyUser) {
                            Log.d(TAG, "Facebook sign in success. user=$user")
                            launchLogin(user)
                        }

                    })
                }
        }
        facebookLogin!!.signIn(fragment)
    }

    /**
     * Passes the same arguments to each provider created so far. A provider not yet created is
     * skipped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googleLogin?.onActivityResult(requestCode, resultCode, data)
        facebookLogin?.onActivityResult(requestCode, resultCode, data)
    }
}
