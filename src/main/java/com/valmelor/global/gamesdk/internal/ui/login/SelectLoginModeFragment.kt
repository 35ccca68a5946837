/*
 * Shows the login-mode screen with Google, Facebook and account buttons, and turns the outcome of
 * a third-party login into a login event on the activity-scoped view model. A click shows that
 * button's progress wheel and starts the login on the fragment-scoped third-party view model.
 * Activity results are forwarded back to that view model. Its `failureState` and `loginResult`
 * LiveData then hide both wheels, and either post a `LoginSuccessEvent` or show a toast and report
 * the failure. The wheel fields live only between view creation and `onDestroyView`.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.widget.ProgressWheel
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.login.ThirdPartyLoginViewModel
import com.valmelor.global.gamesdk.proguard.ui.toast

class SelectLoginModeFragment : Fragment(R.layout.fragment_select_login_mode) {
    // Shared with the host activity
    private val viewModel: LoginEventViewModel by activityViewModels()
    /**
     * Scoped to this fragment, so in-flight login state is dropped when the fragment itself is
     * destroyed.
     */
    private val thirdPartyViewModel: ThirdPartyLoginViewModel by viewModels()

    /**
     * Nullable because the view may be gone; every access uses `?.` so clicks or results after
     * teardown are ignored.
     */
    private var googleLoadingWheel: ProgressWheel? = null
    private var facebookLoadingWheel: ProgressWheel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiEvents.reportAction(UiEvents.ACTION_LOGIN_MODE_SHOWN)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs on every view teardown, while ACTION_LOGIN_MODE_SHOWN runs once per fragment
        // instance, so ACTION_LOGIN_MODE_CLOSED can be reported more often.
        UiEvents.reportAction(UiEvents.ACTION_LOGIN_MODE_CLOSED)

        // Drops references to the destroyed view's wheels so a later `hideLoadingWheels` call
        // cannot touch stale views.
        googleLoadingWheel = null
        facebookLoadingWheel = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view) {
            // The listener reads `googleLoadingWheel` when clicked, not when set, so assigning the
            // field a few lines later still works.
            findViewById<ImageButton>(R.id.login_with_google)
                ?.setOnClickListener {
                    googleLoadingWheel?.isVisible = true
                    // The fragment is passed in, and `onActivityResult` below relays the result
                    // back to this view model.
                    thirdPartyViewModel.loginWithGoogle(this@SelectLoginModeFragment)
                }

            googleLoadingWheel = findViewById(R.id.google_login_loading)

            findViewById<ImageButton>(R.id.login_with_facebook)
                ?.setOnClickListener {
                    facebookLoadingWheel?.isVisible = true
                    thirdPartyViewModel.loginWithFacebook(this@SelectLoginModeFragment)
                }

            facebookLoadingWheel = findViewById<ProgressWheel>(R.id.facebook_login_loading)
                ?.apply { setBarColor(Color.WHITE) }

            findViewById<View>(R.id.login_with_account)
                .setOnClickListener { viewModel.showAccountLogin() }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        with (thirdPartyViewModel) {
            // Observed with the view lifecycle so updates stop at `onDestroyView`, matching when
            // the wheel fields are cleared.
            failureState.observe(viewLifecycleOwner) {
                hideLoadingWheels()

                toast(R.string.tp_login_error_normal)
            }
            loginResult.observe(viewLifecycleOwner) { result ->
                hideLoadingWheels()

                when (result) {
                    is ApiResult.Success -> {
                        // `platform` is a short code string that `platformDisplayName` maps to a
                        // readable name for the event.
                        val platform = result.data.platform
                        val userProfile = result.data.userProfile

                        viewModel.postLoginEvent(
                            LoginSuccessEvent(
                                userProfile,
                                userProfile.isNewUser(),
                                platform.platformDisplayName(),
                                true
                            )
                        )
                    }
                    is ApiResult.Failure -> {
                        // The failure is both shown to the user and reported, with the same error
                        // text in each.
                        toast(result.error)
                        UiEvents.reportAction(
                            UiEvents.ACTION_THIRD_PARTY_LOGIN_FAILED,
                            result.error
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        thirdPartyViewModel.onActivityResult(requestCode, resultCode, data)
    }

    private fun hideLoadingWheels() {
        // Both wheels are hidden whichever button started the login, since only one result comes
        // back.
        googleLoadingWheel?.isVisible = false
        facebookLoadingWheel?.isVisible = false
    }

    /**
     * Maps "gg" and "fb" to display names; any other code, including an empty one, becomes
     * "Unknown".
     */
    private fun String.platformDisplayName(): String {
        return when (this) {
            "gg" -> "Goolge"
            "fb" -> "Facebook"
            else -> "Unknown"
        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment SelectLoginModeFragment.
         */
        fun newInstance() = SelectLoginModeFragment()
    }
}
