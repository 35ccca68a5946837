/*
 * Opens the SQLite database and, on first open, creates two tables: accounts and user_tickets. The
 * column names come from AccountColumns and UserTicketColumns, so the schema matches what the
 * entry classes read.
 */
package com.valmelor.global.gamesdk.proguard.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns

class AccountDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

  companion object {
    private const val DATABASE_NAME = "xk_account"
    private const val DATABASE_VERSION = 1

    /**
     * uid is UNIQUE, so two account rows can never share a uid. _ID INTEGER PRIMARY KEY becomes
     * the SQLite rowid alias.
     */
    private const val CREATE_ACCOUNTS_TABLE =
        "CREATE TABLE IF NOT EXISTS ${AccountColumns.TABLE_NAME} (" +
            "${BaseColumns._ID} INTEGER PRIMARY KEY," +
            "${AccountColumns.COLUMN_UID} TEXT UNIQUE," +
            "${AccountColumns.COLUMN_USERNAME} TEXT," +
            "${AccountColumns.COLUMN_EMAIL} TEXT," +
            "${AccountColumns.COLUMN_PASSWORD} TEXT," +
            "${AccountColumns.COLUMN_CREATE_TIME} INTEGER," +
            "${AccountColumns.COLUMN_UPDATE_TIME} INTEGER" + ")"

    private const val CREATE_USER_TICKETS_TABLE =
        "CREATE TABLE IF NOT EXISTS ${UserTicketColumns.TABLE_NAME} (" +
            "${BaseColumns._ID} INTEGER PRIMARY KEY," +
            "${UserTicketColumns.COLUMN_UID} TEXT UNIQUE," +
            "${UserTicketColumns.COLUMN_TOKEN} TEXT," +
            "${UserTicketColumns.COLUMN_USERNAME} TEXT," +
            "${UserTicketColumns.COLUMN_CREATE_TIME} INTEGER," +
            "${UserTicketColumns.COLUMN_UPDATE_TIME} INTEGER" + ")"
  }

  /**
   * SQLiteOpenHelper calls this only when the database file is new. IF NOT EXISTS keeps either
   * statement harmless if its table already exists.
   */
  override fun onCreate(db: SQLiteDatabase) {
    db.execSQL(CREATE_ACCOUNTS_TABLE)
    db.execSQL(CREATE_USER_TICKETS_TABLE)
  }

  /**
   * While DATABASE_VERSION stays at 1 this does nothing useful. If the version is raised, existing
   * tables stay as they are unless steps are added here.
   */
  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
  }
}
