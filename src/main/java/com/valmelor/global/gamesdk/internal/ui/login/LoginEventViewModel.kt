/*
 * Holds login UI events for screens that share this view model: a login-success event and a
 * request to switch to account login. Each one is written through a private ObservableValue and
 * exposed as read-only LiveData.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.valmelor.global.gamesdk.internal.ui.ObservableValue

/**
 * 登录事件ViewModel
 */
internal class LoginEventViewModel(application: Application) : AndroidViewModel(application) {

    private val _loginEvent = ObservableValue<LoginSuccessEvent>()
    val loginEvent: LiveData<LoginSuccessEvent> = _loginEvent

    // 切换到账号登录的事件
    private val _accountLoginState = ObservableValue<Boolean>()
    val accountLoginState: LiveData<Boolean> = _accountLoginState

    /**
     * 切换到账号登录
     */
    fun showAccountLogin() {
        // Each call writes true again, so the same switch request can be raised more than once.
        _accountLoginState.value = true
    }

    /**
     * 发送登录成功事件
     */
    fun postLoginEvent(event: LoginSuccessEvent) {
        _loginEvent.value = event
    }
}
