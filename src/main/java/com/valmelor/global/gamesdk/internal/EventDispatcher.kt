/*
 * Keeps one process-wide list of event receivers and passes each SDK event (login result, logout,
 * purchase result, game exit) to all of them, in the order they were added. Only clearReceivers
 * empties the list.
 */
package com.valmelor.global.gamesdk.internal

import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.UserInfo

object EventDispatcher {
    private val receivers: MutableList<EventReceiver> = ArrayList()

    fun clearReceivers() {
        receivers.clear()
    }

    fun addReceiver(eventReceiver: EventReceiver) {
        // contains compares with equals, so adding the same receiver twice leaves a single entry,
        // and that receiver is notified once per event.
        if (!receivers.contains(eventReceiver)) {
            receivers.add(eventReceiver)
        }
    }

    fun notifyLoginSucceed(userInfo: UserInfo) {
        for (receiver in receivers) {
            receiver.onLoginSucceed(userInfo)
        }
    }

    fun notifyLoginFailed() {
        for (receiver in receivers) {
            receiver.onLoginFailed()
        }
    }

    fun notifyLogout() {
        for (receiver in receivers) {
            receiver.onLogout()
        }
    }

    fun notifyPurchaseFailed(message: String) {
        for (receiver in receivers) {
            receiver.onPurchaseFailed(message)
        }
    }

    fun notifyPurchaseSucceed() {
        for (receiver in receivers) {
            receiver.onPurchaseSucceed()
        }
    }

    fun notifyExitGame() {
        for (receiver in receivers) {
            receiver.onExitGame()
        }
    }
}
