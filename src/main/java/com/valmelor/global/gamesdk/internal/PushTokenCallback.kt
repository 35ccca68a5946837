/*
 * Passes the outcome of a Firebase Messaging token request to the game's listener. A successful
 * task hands its token to onSuccess, and a failed one passes the exception message, which may be
 * null, to onError.
 */
package com.valmelor.global.gamesdk.internal

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.valmelor.global.gamesdk.FirebaseMessageTokenListener
import com.valmelor.global.gamesdk.proguard.device.XkLog

internal class PushTokenCallback(private val listener: FirebaseMessageTokenListener) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            val pushToken = task.result
            XkLog.debug("Got Firebase Message token $pushToken")
            listener.onSuccess(pushToken)
        } else {
            listener.onError(task.exception?.message)
        }
    }
}
