/*
 * Lets the user link a Google or Facebook account to the signed-in profile. It enables only the
 * buttons for platforms the cached profile does not show as bound. A click shows that button's
 * spinner and starts sign-in through the view model. Sign-in results come back through
 * onActivityResult and are passed to the view model. Any error emission or bind result hides both
 * spinners and shows a toast. A successful bind also closes the screen.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.widget.ProgressWheel
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.ui.toast

internal class BindAccountFragment : Fragment(R.layout.fragment_bind_account) {
    private val viewModel by viewModels<BindAccountViewModel>()

    /**
     * Both spinners are held only while the view exists. They are cleared in onDestroyView, so
     * every use goes through a null-safe call.
     */
    private var googleLoading: ProgressWheel? = null
    private var facebookLoading: ProgressWheel? = null

    private fun hideLoading() {
        googleLoading?.isVisible = false
        facebookLoading?.isVisible = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.bind_thirdparty_account)

        val profile = AppCache.getUserProfile()
        val googleLoginBtn = view.findViewById<ImageButton>(R.id.login_with_google)
        val facebookLoginBtn = view.findViewById<ImageButton>(R.id.login_with_facebook)

        // The profile is read once here, so the enabled states reflect the cache as it was when
        // the view was created.
        googleLoginBtn.isEnabled = !profile.thirdPartyBindStatus.googleBindStatus.isBound()
        facebookLoginBtn.isEnabled = !profile.thirdPartyBindStatus.facebookBindStatus.isBound()

        // The spinner fields are assigned further down, but clicks only arrive after onViewCreated
        // returns, so by then they point at the views.
        googleLoginBtn.setOnClickListener {
            googleLoading?.isVisible = true
            viewModel.startGoogleLogin(this)
        }
        facebookLoginBtn.setOnClickListener {
            facebookLoading?.isVisible = true
            viewModel.startFacebookLogin(this)
        }

        googleLoading = view.findViewById(R.id.google_login_loading)
        facebookLoading = view.findViewById(R.id.facebook_login_loading)
        facebookLoading?.setBarColor(Color.WHITE)

        // The emitted value is ignored. Any emission counts as a sign-in failure, including the
        // false that the view model posts.
        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            hideLoading()
            toast(R.string.tp_login_error_normal)
        }
        // The observers use viewLifecycleOwner, so they stop when the view is destroyed and never
        // touch the cleared spinners.
        viewModel.bindResult.observe(viewLifecycleOwner) { result ->
            hideLoading()
            when (result) {
                is ApiResult.Failure -> {
                    toast(result.error)
                }

                is ApiResult.Success -> {
                    toast(R.string.bind_succeed)
                    // Finishing the activity closes the whole account screen, not just this
                    // fragment.
                    requireActivity().finish()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        googleLoading = null
        facebookLoading = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded without checking requestCode, and the view model passes it on
        // to both providers.
        viewModel.handleActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun newInstance(): BindAccountFragment {
            return BindAccountFragment()
        }
    }
}
