/*
 * Hosts the login flow. It opens on the mode selection screen and switches to the account login
 * form when the shared LoginEventViewModel's accountLoginState emits. On a login event it hands
 * the user profile to GameSdk and finishes.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdk
import com.valmelor.global.gamesdk.proguard.device.XkLog
import com.valmelor.global.gamesdk.proguard.ui.replace

internal class LoginActivity : FragmentActivity() {
    private val viewModel by viewModels<LoginEventViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        replace(containerId, SelectLoginModeFragment.newInstance())

        // Any emission of accountLoginState, whatever its value, swaps in the account login form over
        // the mode selection.
        viewModel.accountLoginState.observe(this) {
            replace(containerId, AccountLoginFragment.newInstance(), true)
        }
        viewModel.loginEvent.observe(this) {
            XkLog.debug("Login success : $it")
            GameSdk.instance.onLoginSucceed(it.userProfile)
            finish()
        }
    }

    override fun onBackPressed() {
        // Back only pops fragments; with an empty back stack it is ignored, so the first screen
        // cannot close the activity.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        }
    }

    companion object {
        private val containerId = R.id.container

        fun start(context: Context) {
            with(Intent(context, LoginActivity::class.java)) {
                // Needed so the activity can be started from a context that is not an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }
    }
}
