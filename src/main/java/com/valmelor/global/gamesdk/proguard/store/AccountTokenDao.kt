/*
 * Stores account rows and login token rows in the SQLite database from AccountDatabaseHelper,
 * behind the AccountDao interface. Reads switch to Dispatchers.IO with withContext and return rows
 * sorted by update_time, newest first. Each write starts an IO async block inside coroutineScope,
 * and the suspend call returns only once that block has finished. The upserts first query for the
 * uid and then either update a few columns or insert a full row built by the private values()
 * extensions.
 */
package com.valmelor.global.gamesdk.proguard.store

import android.database.sqlite.SQLiteDatabase
import androidx.core.content.contentValuesOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal class AccountTokenDao(private val database: AccountDatabaseHelper) : AccountDao {
    override suspend fun getAllAccounts(): List<AccountEntry> = withContext(Dispatchers.IO) {
        val entries = ArrayList<AccountEntry>()

        // Because rows come back by descending update_time, the most recently updated account is
        // first in the list; an empty table gives an empty list.
        val cursor = database.readableDatabase
            .rawQuery("select * from accounts order by update_time DESC", null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                entries.add(AccountEntry.fromCursor(cursor))
            }
            cursor.close()
        }
        entries
    }

    // Updates the stored row when the uid is already known, otherwise inserts a new one.
    override suspend fun insertAccount(account: AccountEntry) {
        coroutineScope {
            async(Dispatchers.IO) {
                val db = database.writableDatabase
                if (hasAccount(db, account.uid)) {
                    updateAccount(db, account)
                } else {
                    db.insert("accounts", null, account.values())
                }
            }.start()
        }
    }

    override suspend fun updatePassword(uid: String, password: String) {
        coroutineScope {
            async(Dispatchers.IO) {
                val db = database.writableDatabase
                // This changes only the row whose uid matches; if no row has that uid, nothing
                // changes and no row is created. updateEmail below behaves the same way.
                db.update("accounts", contentValuesOf("password" to password), "uid=?", arrayOf(uid))
            }.start()
        }
    }

    override suspend fun updateEmail(uid: String, email: String) {
        coroutineScope {
            async(Dispatchers.IO) {
                val db = database.writableDatabase
                db.update("accounts", contentValuesOf("email" to email), "uid=?", arrayOf(uid))
            }.start()
        }
    }

    override suspend fun getToken(): TokenEntry? = withContext(Dispatchers.IO) {
        var entry: TokenEntry? = null

        // limit 0,1 means offset 0 and one row, so this reads the token with the latest
        // update_time; an empty table leaves entry null.
        val cursor = database.readableDatabase
            .rawQuery("select * from user_tickets order by update_time desc limit 0,1", null)
        if (cursor != null) {
            if (cursor.moveToNext()) {
                entry = TokenEntry.fromCursor(cursor)
            }
            cursor.close()
        }
        entry
    }

    // Updates the stored token when the uid is already known, otherwise inserts a new one.
    override suspend fun insertToken(token: TokenEntry) {
        coroutineScope {
            async(Dispatchers.IO) {
                val db = database.writableDatabase
                if (hasToken(db, token.uid)) {
                    updateToken(db, token)
                } else {
                    db.insert("user_tickets", null, token.values())
                }
            }.start()
        }
    }

    override suspend fun clearTokens() {
        coroutineScope {
            async(Dispatchers.IO) {
                // A null where clause deletes every row in user_tickets, whatever its uid.
                database.writableDatabase.delete("user_tickets", null, null)
            }.start()
        }
    }

    /**
     * Only password, email and update_time are overwritten; username and create_time keep the
     * values written by the first insert.
     */
    private fun updateAccount(db: SQLiteDatabase, account: AccountEntry) {
        val values = contentValuesOf(
            "password" to account.password,
            "email" to account.email,
            "update_time" to account.updateTime
        )
        db.update("accounts", values, "uid=?", arrayOf(account.uid))
    }

    /**
     * Only token and update_time change, so username and create_time stay as they were first
     * inserted.
     */
    private fun updateToken(db: SQLiteDatabase, tokenEntry: TokenEntry) {
        val values = contentValuesOf(
            "token" to tokenEntry.token,
            "update_time" to tokenEntry.updateTime
        )
        db.update("user_tickets", values, "uid=?", arrayOf(tokenEntry.uid))
    }

    private fun hasAccount(db: SQLiteDatabase, uid: String): Boolean {
        var exists = false
        val cursor = db.rawQuery("select uid from accounts where uid=?", arrayOf(uid))
        // A count above zero means at least one row has this uid, so duplicate rows still give
        // true.
        if (cursor != null && cursor.count > 0) {
            exists = true
        }
        cursor?.close()
        return exists
    }

    private fun hasToken(db: SQLiteDatabase, uid: String): Boolean {
        var exists = false
        val cursor = db.rawQuery("select uid from user_tickets where uid=?", arrayOf(uid))
        if (cursor != null && cursor.count > 0) {
            exists = true
        }
        cursor?.close()
        return exists
    }
    /**
     * These column names must match the ones used by the queries and updates above, or the upserts
     * would read and write different columns.
     */
    private fun AccountEntry.values() = contentValuesOf(
        "uid" to uid,
        "username" to username,
        "password" to password,
        "email" to email,
        "create_time" to createTime,
        "update_time" to updateTime
    )

    private fun TokenEntry.values() = contentValuesOf(
        "uid" to uid,
        "token" to token,
        "username" to username,
        "create_time" to createTime,
        "update_time" to updateTime
    )
}
