/*
 * Signs the user out of both Google and Facebook. Any exception from reading the Google sign-out
 * task's result is swallowed, so the Facebook logout still runs.
 */
package com.valmelor.global.gamesdk.proguard.social

import android.content.Context
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * 退出登录（注销）
 */
fun signOutAll(context: Context) {
    //GG
    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
    try {
        GoogleSignIn.getClient(context, gso).signOut().result
    } catch (e: Exception) {
    }

    //FB
    LoginManager.getInstance().logOut()
}
