/*
 * Builds the account settings menu and sets the host's title when its view is created. Bind opens
 * the bind screen in the host. Switch account and open messenger hand off to the SDK instance and
 * then close the account screens.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdk

internal class AccountSettingsFragment : Fragment(R.layout.fragment_account_center) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.account_center)

        // The safe cast makes this click do nothing if the fragment is hosted by any activity
        // other than AccountCenterActivity.
        view.findViewById<View>(R.id.bind_account).setOnClickListener {
            (requireActivity() as? AccountCenterActivity)?.showBindAccount()
        }

        view.findViewById<View>(R.id.switch_account).setOnClickListener {
            // The SDK call comes first and the activity is finished afterwards, so the account
            // screens close once the hand-off has started.
            GameSdk.instance.switchAccount()
            requireActivity().finish()
        }
        view.findViewById<View>(R.id.open_messenger).setOnClickListener {
            GameSdk.instance.openMessenger()
            requireActivity().finish()
        }
    }

    companion object {
        fun newInstance(): AccountSettingsFragment {
            return AccountSettingsFragment()
        }
    }
}
