/*
 * Row model for the user_tickets table, pairing a uid and username with a token. fromCursor maps
 * one cursor row using the UserTicketColumns names.
 */
package com.valmelor.global.gamesdk.proguard.store

import android.database.Cursor

data class TokenEntry(
    val uid: String,
    val token: String,
    val username: String,
    val createTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis()
) {
  companion object {
    /**
     * Needs the cursor on a row that holds all five columns. Unlike AccountEntry, no column is
     * checked for NULL; every field is read as present.
     */
    fun fromCursor(cursor: Cursor): TokenEntry {
      return TokenEntry(
          uid = cursor.getString(cursor.getColumnIndex(UserTicketColumns.COLUMN_UID)),
          token = cursor.getString(cursor.getColumnIndex(UserTicketColumns.COLUMN_TOKEN)),
          username = cursor.getString(cursor.getColumnIndex(UserTicketColumns.COLUMN_USERNAME)),
          createTime = cursor.getLong(cursor.getColumnIndex(UserTicketColumns.COLUMN_CREATE_TIME)),
          updateTime = cursor.getLong(cursor.getColumnIndex(UserTicketColumns.COLUMN_UPDATE_TIME)),
      )
    }
  }
}
