package com.valmelor.global.gamesdk.proguard.social

import android.content.Intent
import androidx.fragment.app.Fragment

abstract class SignInProvider {
    /**
     * Replaces any earlier listener; only the latest one receives results.
     */
    fun setListener(listener: SignInListener) {
        this.listener = listener
    }

    /**
     * Sign in
     *
     * @param fragment Fragment
     */
    abstract fun signIn(fragment: Fragment)

    /**
     * Sign in
     *
     * @param fragment Fragment
     */
    abstract fun signIn(fragment: android.app.Fragment)

    /**
     * onActivityResult
     *
     * @param requestCode Request code
     * @param resultCode  Result code
     * @param data        Activity result data
     */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * 注销
     */
    open fun signOut() {
        // Once cleared, later notifySuccess and notifyFailure calls do nothing until setListener
        // is called again.
        listener = null
    }

    /**
     * Both notify methods are silent when no listener is set.
     */
    protected fun notifySuccess(user: ThirdPartyUser){
        listener?.onSuccess(user)
    }

    protected fun notifyFailure() {
        listener?.onFailure()
    }

    private var listener: SignInListener? = null

    interface SignInListener {
        /**
         * SignIn success.
         *
         * @param user Third party user info.
         */
        fun onSuccess(user: ThirdPartyUser)

        /**
         * SignIn failure.
         */
        fun onFailure()
    }
}
