/*
 * Table and column names for user_tickets. They are shared by AccountDatabaseHelper's schema,
 * where uid is UNIQUE, and by TokenEntry.fromCursor.
 */
package com.valmelor.global.gamesdk.proguard.store

import android.provider.BaseColumns

object UserTicketColumns : BaseColumns {
  // Table name
  const val TABLE_NAME = "user_tickets"

  // Column names
  const val COLUMN_UID = "uid"
  const val COLUMN_TOKEN = "token"
  const val COLUMN_USERNAME = "username"
  const val COLUMN_CREATE_TIME = "create_time"
  const val COLUMN_UPDATE_TIME = "update_time"
}
