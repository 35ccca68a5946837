/*
 * Builds an invite link and shares it through the Facebook share dialog. Every way out ends in
 * finishWithResult, which reports the outcome to GameSdk and then closes the activity. If there is
 * no cached user profile, the link request fails, or the dialog cannot be shown, the result is
 * reported as false. Once the dialog is open, the outcome comes back through onActivityResult to
 * the CallbackManager and then to this class's onSuccess, onCancel or onError. Only onSuccess
 * reports true.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.appsflyer.CreateOneLinkHttpTask
import com.appsflyer.share.ShareInviteHelper
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.valmelor.global.gamesdk.internal.GameSdk
import com.valmelor.global.gamesdk.proguard.device.XkLog
import com.valmelor.global.gamesdk.proguard.cache.AppCache

class ShareActivity : FragmentActivity(), FacebookCallback<Sharer.Result> {
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null

    private fun shareLink(link: String) {
        // The manager is kept in a field so that onActivityResult can pass the dialog's result on
        // to it.
        val callbackManager = CallbackManager.Factory.create().apply {
            this@ShareActivity.callbackManager = this
        }
        shareDialog = ShareDialog(this).apply {
            registerCallback(callbackManager, this@ShareActivity)
        }
        // If the dialog cannot show link content, the share counts as failed and the activity
        // closes without opening any UI.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build()
            shareDialog?.show(content)
        } else {
            finishWithResult()
        }
    }

    /**
     * The default of false means each caller other than onSuccess reports a failed share.
     */
    private fun finishWithResult(successful: Boolean = false) {
        GameSdk.instance.onShareResult(successful)
        finish()
    }

    private fun generateInviteLink(
        inviterUserId: String,
        error: () -> Unit,
        success: (String) -> Unit
    ) {
        val url = ShareInviteHelper.generateInviteUrl(this)
        url.setChannel("Facebook")
        url.addParameter("inviter_user_id", inviterUserId)
        // The link is made asynchronously, and ResponseCallback sends the result to the success or
        // error lambda.
        url.generateLink(this, ResponseCallback(success, error))
    }

    private class ResponseCallback(
        private val success: (String) -> Unit,
        private val error: () -> Unit
    ) : CreateOneLinkHttpTask.ResponseListener {
        override fun onResponse(link: String) {
            Log.d(TAG, "Invite Link: $link")
            success(link)
        }

        /**
         * The error text is only logged, and the caller's error lambda takes no arguments.
         */
        override fun onResponseError(error: String) {
            Log.e(TAG, "onResponseError: $error")
            this.error.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userProfile = AppCache.getUserProfileOrNull()
        if (userProfile == null) {
            finishWithResult()
            return
        }
        // The error lambda closes with a failed result, and the success lambda opens the share
        // dialog with the new link.
        generateInviteLink(userProfile.userId, { finishWithResult() }) { link ->
            shareLink(link)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The safe call means nothing is forwarded if no dialog has been set up yet.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing both fields drops this activity's references to the dialog and its callbacks
        // once it is destroyed.
        callbackManager = null
        shareDialog = null
    }

    override fun onSuccess(result: Sharer.Result?) {
        XkLog.debug("Share success.")
        finishWithResult(true)
    }

    override fun onCancel() {
        XkLog.debug("Share canceled.")
        finishWithResult()
    }

    override fun onError(error: FacebookException?) {
        XkLog.error("Share error.", error)
        finishWithResult()
    }

    companion object {
        private const val TAG = "ShareActivity"

        fun start(context: Context) {
            val intent = Intent(context, ShareActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a Context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
