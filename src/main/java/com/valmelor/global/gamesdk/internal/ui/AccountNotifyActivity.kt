/*
 * Shows a notice screen about the player's account and makes the player act on it. The screen
 * displays a message and offers two buttons: one exits the game by logging out, and the other
 * either just dismisses the notice or switches account, depending on the mustReLogin extra. The
 * companion flag `visible` lets start() ignore new requests while a notice is pending or showing.
 * start() sets the flag before the activity runs, onCreate sets it again, and onDestroy clears it.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdk

class AccountNotifyActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the flag here as well keeps it true for any instance that was created without
        // going through start().
        visible = true
        setContentView(R.layout.activity_account_notify)
        val message = intent.getStringExtra(EXTRA_MESSAGE)
        // A missing extra reads as false, so the positive button then only dismisses the notice.
        val mustReLogin = intent.getBooleanExtra(EXTRA_MUST_RE_LOGIN, false)
        findViewById<TextView>(R.id.notify_message).text = message
        findViewById<View>(R.id.exit_game).setOnClickListener {
            finish()
            // Logout runs after finish(), so the notice is already closing when the SDK logs out.
            GameSdk.instance.logout()
        }
        findViewById<Button>(R.id.positive).let {
            // The button label follows the same flag that decides whether the click switches
            // account.
            it.setText(if (mustReLogin) R.string.account_relogin else R.string.account_got)
            it.setOnClickListener {
                finish()
                if (mustReLogin) {
                    GameSdk.instance.switchAccount()
                }
            }
        }
    }

    /**
     * Not calling super leaves the back key with no effect, so the player must use one of the two
     * buttons.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag only here means no new notice can open until this one is fully
        // destroyed.
        visible = false
    }

    companion object {
        private const val EXTRA_MESSAGE = "MESSAGE"
        private const val EXTRA_MUST_RE_LOGIN = "MUST_RE_LOGIN"
        private var visible = false

        fun start(context: Context, message: String?, mustReLogin: Boolean) {
            // The flag is set here and by a live instance. While it is true, start() drops the
            // new message.
            if (!visible) {
                context.startActivity(Intent(context, AccountNotifyActivity::class.java)
                    .putExtra(EXTRA_MESSAGE, message)
                    .putExtra(EXTRA_MUST_RE_LOGIN, mustReLogin)
                    .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
                // Setting the flag at once also blocks a second call that arrives before onCreate
                // has run.
                visible = true
            }
        }
    }
}
