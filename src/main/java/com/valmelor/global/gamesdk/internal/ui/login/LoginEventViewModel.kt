package com.valmelor.global.gamesdk.internal.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.valmelor.global.gamesdk.internal.ui.ObservableValue

/**
 * 登录事件ViewModel
 */
internal class LoginEventViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Exposed as read-only LiveData so only this class can emit events.
     */
    private val _loginEvent = ObservableValue<LoginSuccessEvent>()
    val loginEvent: LiveData<LoginSuccessEvent> = _loginEvent

    // 加载状态事件
    private val _loadingState = ObservableValue<Boolean>()
    val loadingState: LiveData<Boolean> = _loadingState

    /**
     * 显示加载状态
     */
    fun showLoading() {
        // No method in this class sets it back to false.
        _loadingState.value = true
    }

    /**
     * 发送登录成功事件
     */
    fun postLoginEvent(event: LoginSuccessEvent) {
        _loginEvent.value = event
    }
}
