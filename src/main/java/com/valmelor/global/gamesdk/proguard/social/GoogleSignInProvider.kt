/*
 * Signs a user in with Google Sign-In by launching its sign-in intent from a fragment and reading
 * the account from the result. The host must pass activity results into onActivityResult. Only
 * results with this class's request code are handled, and each one ends in exactly one
 * notifySuccess or notifyFailure call.
 */
package com.valmelor.global.gamesdk.proguard.social

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

class GoogleSignInProvider : SignInProvider() {
    private fun buildSignInIntent(context: Context): Intent {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestId()
            .requestEmail()
            .requestProfile()
            .build()
        return GoogleSignIn.getClient(context, gso).signInIntent
    }

    override fun signIn(fragment: Fragment) {
        fragment.startActivityForResult(
            buildSignInIntent(fragment.requireContext()),
            REQUEST_CODE_SIGN_IN
        )
    }

    override fun signIn(fragment: android.app.Fragment) {
        fragment.startActivityForResult(
            buildSignInIntent(fragment.activity!!),
            REQUEST_CODE_SIGN_IN
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            try {
                // getResult rethrows an ApiException when sign-in failed or was cancelled, and the
                // !! on id and displayName throws when either is null. The catch below reports
                // both cases as a failure.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(
                    ApiException::class.java
                )
                if (account == null) {
                    notifyFailure()
                    return
                }

                notifySuccess(
                    ThirdPartyUser(
                        account.id!!,
                        account.displayName!!,
                        account.email,
                        "gg"
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                notifyFailure()
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_SIGN_IN = 222
    }
}
