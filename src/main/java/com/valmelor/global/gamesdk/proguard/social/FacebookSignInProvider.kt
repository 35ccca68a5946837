/*
 * Signs a user in through the Facebook SDK login flow and delivers a ThirdPartyUser to the base
 * class listener. signIn registers this object as the login callback on a lazily created callback
 * manager, then asks for profile and email permissions. The host must forward activity results to
 * onActivityResult so the manager can call onSuccess, onCancel or onError. A successful login
 * starts an asynchronous Graph "me" request whose response is parsed into the user. An error, a
 * cancel or a missing field ends in notifyFailure.
 */
package com.valmelor.global.gamesdk.proguard.social

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject

class FacebookSignInProvider: SignInProvider(), FacebookCallback<LoginResult> {
    private fun registerCallback() {
        // Repeated signIn calls reuse the one manager that onActivityResult forwards to, and
        // signOut clears it.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        LoginManager.getInstance().registerCallback(callbackManager, this)
    }

    private fun handleGraphResponse(jsonObject: JSONObject, response: GraphResponse) {
        val error = response.error
        if (error != null) {
            notifyFailure()
            return
        }

        val user = parseUser(jsonObject)
        if (user != null) {
            notifySuccess(user)
            return
        }
        notifyFailure()
    }

    private fun parseUser(jsonObject: JSONObject): ThirdPartyUser? {
        return try {
            // getString throws when id or name is absent, and the catch turns that into null and
            // so a failure; optString lets a missing email pass.
            val id = jsonObject.getString("id")
            val name = jsonObject.getString("name")
            val email = jsonObject.optString("email")
            ThirdPartyUser(id, name, email, "fb")
        } catch (e: Exception) {
            null
        }
    }

    override fun signIn(fragment: Fragment) {
        registerCallback()
        LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("public_profile", "email"))
    }

    override fun signIn(fragment: android.app.Fragment) {
        registerCallback()
        LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("public_profile", "email"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing before signIn or after signOut has cleared the manager.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun signOut() {
        callbackManager?.let {
            LoginManager.getInstance().unregisterCallback(it)
        }
        callbackManager = null
    }

    // callback
    override fun onSuccess(result: LoginResult) {
        Log.d(TAG, "Facebook login success.")

        val request = GraphRequest.newMeRequest(result.accessToken) { jsonObject, response ->
            handleGraphResponse(jsonObject, response)
        }

        request.parameters = Bundle().apply {
            putString("fields", "id,name,picture,email")
        }

        request.executeAsync()
    }

    override fun onCancel() {
        Log.e(TAG, "Facebook login canceled. The user canceled authorization.")
        notifyFailure()
    }

    override fun onError(error: FacebookException) {
        Log.e(TAG, "Facebook login error.", error)
        notifyFailure()
    }

    private var callbackManager: CallbackManager? = null

    companion object {
        private const val TAG = "FacebookSignInImpl"
    }
}
