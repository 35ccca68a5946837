/*
 * Runs the account and password login form. Saved accounts load through a fragment-scoped
 * LoginViewModel, the first one fills the fields, and a drop-down popup offers the rest.
 * Submitting validates the input and calls login. The loginResult observer then posts a
 * LoginSuccessEvent to the LoginEventViewModel shared with the host activity, or toasts the error.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.widget.LoadingButton
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.device.DisplayUtils
import com.valmelor.global.gamesdk.proguard.store.AccountEntry
import com.valmelor.global.gamesdk.proguard.ui.toast

internal class AccountLoginFragment : Fragment(R.layout.fragment_account_login) {
    private var accountEdit: EditText? = null
    private var passwordEdit: EditText? = null
    private var loginButton: LoadingButton? = null
    private var dropDown: View? = null

    private val eventViewModel by activityViewModels<LoginEventViewModel>()
    private val loginViewModel by viewModels<LoginViewModel>()

    /**
     * Set only by prefillAccount; while true, account emissions no longer auto-fill the form or
     * reveal the drop-down.
     */
    private var accountFilled = false

    @SuppressLint("InflateParams")
    private fun showAccountPopup() {
        // Works on a copy, so reordering below leaves the view model's list untouched; with no
        // loaded accounts the popup is not shown.
        val accounts = loginViewModel.accounts.value?.toMutableList() ?: return
        val account = accountEdit?.text.toString().trim()
        if (account.isNotEmpty()) {
            // Move the account currently typed in to the top of the list
            val i = accounts.indexOfFirst { it.username == account }
            if (i >= 0) {
                // Example: saved [a, b, c] with "c" typed becomes [c, a, b]; an unknown name
                // leaves the order as is.
                accounts.add(0, accounts.removeAt(i))
            }
        }
        // Fewer than 5 rows wrap their content; 5 or more cap the popup at 180dp so the list
        // scrolls.
        val height = if (accounts.size < 5) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            DisplayUtils.dpToPx(180)
        }
        val popupWindow = PopupWindow(DisplayUtils.dpToPx(220), height)
        val listView = layoutInflater.inflate(R.layout.popup_accounts, null, false) as ListView
        listView.adapter = AccountAdapter(accounts)
        // Positions index the same reordered copy the adapter shows, so the clicked row maps to
        // the right entry.
        listView.setOnItemClickListener { _, _, position, _ ->
            fillAccount(accounts[position])
            popupWindow.dismiss()
        }
        popupWindow.contentView = listView
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.shape_accounts_popup))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(accountEdit)
    }

    private fun fillAccount(entry: AccountEntry) {
        accountEdit?.setText(entry.username)
        passwordEdit?.setText(entry.password)
    }

    private fun attemptLogin() {
        val account = accountEdit?.text.toString().trim()
        // Only the first failing check is reported, account before password, and nothing is sent.
        if (account.isEmpty()) {
            toast(R.string.input_account_is_null)
            return
        }
        val password = passwordEdit?.text.toString().trim()
        if (password.isEmpty()) {
            toast(R.string.input_password_is_null)
            return
        }
        // Loading is cleared in the loginResult observer, for success and failure alike.
        loginButton?.showLoading()
        loginViewModel.login(account, password)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountEdit = view.findViewById(R.id.account_edit)
        passwordEdit = view.findViewById(R.id.password_edit)
        dropDown = view.findViewById<View>(R.id.drop_down)?.apply {
            setOnClickListener { showAccountPopup() }
        }
        loginButton = view.findViewById<LoadingButton>(R.id.login)?.apply {
            setOnClickListener { attemptLogin() }
        }
        view.findViewById<View>(R.id.back).apply {
            setOnClickListener { requireActivity().onBackPressed() }
        }
        loginViewModel.accounts.observe(viewLifecycleOwner) { entries ->
            if (!accountFilled && entries.isNotEmpty()) {
                dropDown?.isVisible = true
                fillAccount(entries[0])
            }
        }
        loginViewModel.loginResult.observe(viewLifecycleOwner) { result ->
            loginButton?.hideLoading()
            when (result) {
                is ApiResult.Success -> eventViewModel.postLoginEvent(LoginSuccessEvent(result.data))
                is ApiResult.Failure -> toast(result.error)
            }
        }
        loginViewModel.loadAccounts()
    }

    /**
     * Drops view references so the fragment instance holds no destroyed views once its view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        accountEdit = null
        passwordEdit = null
        loginButton = null
        dropDown = null
    }

    fun prefillAccount(account: String) {
        // If called before the view exists, only this flag takes effect; the field updates are
        // skipped.
        accountFilled = true
        dropDown?.isGone = true
        accountEdit?.setText(account)
        passwordEdit?.text?.clear()
    }

    companion object {
        private const val TAG = "AccountLoginFragment"

        fun newInstance(): AccountLoginFragment {
            return AccountLoginFragment()
        }
    }
}
