/*
 * Hosts the account screens. On first creation it puts the settings fragment in the container, and
 * it swaps in the bind fragment when asked. Its own title view shows whatever title the current
 * fragment sets.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.proguard.ui.replace

internal class AccountCenterActivity : FragmentActivity() {
    private lateinit var titleView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_center)
        titleView = findViewById(R.id.title)
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            replace(
                R.id.container,
                AccountSettingsFragment.newInstance()
            )
        }
    }

    /**
     * Fragments call setTitle on their host with a string resource, and this shows it in the
     * layout's title view.
     */
    override fun setTitle(titleId: Int) {
        titleView.setText(titleId)
    }

    fun showBindAccount() {
        replace(R.id.container, BindAccountFragment.newInstance(), true)
    }

    companion object {
        fun start(context: Context) {
            // The NEW_TASK flag lets callers start this screen from a context that is not an
            // activity.
            val intent = Intent(
                context,
                AccountCenterActivity::class.java
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
