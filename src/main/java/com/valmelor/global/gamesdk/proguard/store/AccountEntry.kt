/*
 * Row model for the accounts table, built from a cursor by fromCursor. When an entry is created in
 * code, createTime and updateTime default to the current time in epoch milliseconds.
 */
package com.valmelor.global.gamesdk.proguard.store

import android.database.Cursor

data class AccountEntry(
    val uid: String,
    val username: String,
    val password: String?,
    val email: String?,
    val createTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis()
) {
  companion object {
    /**
     * Expects the cursor to be on a row that includes every account column. getColumnIndex returns
     * -1 for a missing column, and the getter then fails. For password and email, SQL NULL is
     * checked first and becomes Kotlin null.
     */
    fun fromCursor(cursor: Cursor): AccountEntry {
      return AccountEntry(
          uid = cursor.getString(cursor.getColumnIndex(AccountColumns.COLUMN_UID)),
          username = cursor.getString(cursor.getColumnIndex(AccountColumns.COLUMN_USERNAME)),
          password =
              if (cursor.isNull(cursor.getColumnIndex(AccountColumns.COLUMN_PASSWORD))) null
              else cursor.getString(cursor.getColumnIndex(AccountColumns.COLUMN_PASSWORD)),
          email =
              if (cursor.isNull(cursor.getColumnIndex(AccountColumns.COLUMN_EMAIL))) null
              else cursor.getString(cursor.getColumnIndex(AccountColumns.COLUMN_EMAIL)),
          createTime = cursor.getLong(cursor.getColumnIndex(AccountColumns.COLUMN_CREATE_TIME)),
          updateTime = cursor.getLong(cursor.getColumnIndex(AccountColumns.COLUMN_UPDATE_TIME)),
      )
    }
  }
}
