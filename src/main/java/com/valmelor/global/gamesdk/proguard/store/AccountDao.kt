/*
 * Suspending contract for storing accounts and tokens. AccountRepository implements it by
 * forwarding every call to an AccountTokenDao, which also implements it.
 */
package com.valmelor.global.gamesdk.proguard.store

interface AccountDao {

  suspend fun getAllAccounts(): List<AccountEntry>

  suspend fun insertAccount(accountEntry: AccountEntry)

  suspend fun updatePassword(uid: String, newPwd: String)

  suspend fun updateEmail(uid: String, email: String)

  suspend fun getToken(): TokenEntry?

  suspend fun insertToken(tokenEntry: TokenEntry)

  suspend fun clearTokens()
}
