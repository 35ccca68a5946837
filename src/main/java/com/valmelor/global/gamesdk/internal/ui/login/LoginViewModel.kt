/*
 * Loads saved accounts and runs account/password logins in viewModelScope, publishing each outcome
 * through LiveData. Both public methods return the launched Job, so callers can cancel or await
 * it.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.proguard.api.ApiClient
import com.valmelor.global.gamesdk.proguard.api.ApiResult
import com.valmelor.global.gamesdk.proguard.api.toNetworkError
import com.valmelor.global.gamesdk.proguard.api.toResult
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import com.valmelor.global.gamesdk.proguard.store.AccountEntry
import com.valmelor.global.gamesdk.proguard.store.AccountRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val _accounts = MutableLiveData<List<AccountEntry>>()
    val accounts: LiveData<List<AccountEntry>> = _accounts

    private val _loginResult = MutableLiveData<ApiResult<UserProfile>>()
    val loginResult: LiveData<ApiResult<UserProfile>> = _loginResult

    /**
     * 加载账号列表
     */
    fun loadAccounts() = viewModelScope.launch {
        // Waits 200 ms before reading the repository, and suspends without blocking the thread.
        delay(200)
        val repository = AccountRepository.getInstance(getApplication())
        // Uses value rather than postValue because viewModelScope runs on the main dispatcher.
        _accounts.value = repository.getAllAccounts()
    }

    /**
     * 执行登录
     */
    fun login(account: String, password: String) = viewModelScope.launch {
        try {
            val response = ApiClient.apiService.login(account, password)
            // Maps the raw service response to an ApiResult, so observers see success and server
            // errors in one type.
            _loginResult.value = response.toResult()
        } catch (e: Exception) {
            e.printStackTrace()
            _loginResult.value = e.toNetworkError()
        }
    }
}
