/*
 * Table and column names for the accounts table. AccountDatabaseHelper builds its schema from
 * them, and AccountEntry.fromCursor reads rows by the same names.
 */
package com.valmelor.global.gamesdk.proguard.store

import android.provider.BaseColumns

object AccountColumns : BaseColumns {
  // Table name
  const val TABLE_NAME = "accounts"

  // Column names
  const val COLUMN_UID = "uid"
  const val COLUMN_USERNAME = "username"
  const val COLUMN_PASSWORD = "password"
  const val COLUMN_EMAIL = "email"
  const val COLUMN_CREATE_TIME = "create_time"
  const val COLUMN_UPDATE_TIME = "update_time"
}
