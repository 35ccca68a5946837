/*
 * Process-wide facade over account and token storage. getInstance lazily builds the single
 * AccountRepository, and each AccountDao method passes its arguments unchanged to an
 * AccountTokenDao backed by AccountDatabaseHelper. The constructor is private, so callers must go
 * through getInstance.
 */
package com.valmelor.global.gamesdk.proguard.store

import android.content.Context

class AccountRepository private constructor(context: Context) : AccountDao {

  /**
   * Built once per repository, so all calls share one helper and its database.
   */
  private val store: AccountDao =
      AccountTokenDao(AccountDatabaseHelper(context))

  /**
   * 获取所有账户
   *
   * @return 账户列表
   */
  override suspend fun getAllAccounts(): List<AccountEntry> {
    return store.getAllAccounts()
  }

  /**
   * 保存账户
   *
   * @param accountEntry 账户数据
   */
  override suspend fun insertAccount(accountEntry: AccountEntry) {
    store.insertAccount(accountEntry)
  }

  /**
   * 更新密码
   *
   * @param uid 用户ID
   * @param newPwd 新密码
   */
  override suspend fun updatePassword(uid: String, newPwd: String) {
    store.updatePassword(uid, newPwd)
  }

  /**
   * 更新邮箱
   *
   * @param uid 用户ID
   * @param email 新邮箱
   */
  override suspend fun updateEmail(uid: String, email: String) {
    store.updateEmail(uid, email)
  }

  override suspend fun getToken(): TokenEntry? {
    return store.getToken()
  }

  override suspend fun insertToken(tokenEntry: TokenEntry) {
    store.insertToken(tokenEntry)
  }

  override suspend fun clearTokens() {
    store.clearTokens()
  }

  companion object {
    private var instance: AccountRepository? = null

    /**
     * The read before the lock skips locking once instance is set. The second check inside
     * synchronized stops two threads from each building a repository. Only the context from the
     * first call is used; contexts passed later are ignored.
     */
    fun getInstance(context: Context): AccountRepository {
      return instance
          ?: synchronized(AccountRepository::class.java) {
            instance ?: AccountRepository(context).also { instance = it }
          }
    }
  }
}
