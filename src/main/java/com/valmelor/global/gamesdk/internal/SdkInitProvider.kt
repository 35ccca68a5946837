/*
 * Uses a content provider only as a start hook: Android creates providers before the Application's
 * onCreate, so onCreate hands the context to the SDK early. It serves no data: queries return null
 * and changes affect zero rows.
 */
package com.valmelor.global.gamesdk.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Starts the SDK when the host app's process starts; declared in the SDK's manifest.
 */
class SdkInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // The context is attached by the time onCreate runs; returning true reports that the
        // provider loaded.
        GameSdk.instance.initialize(context!!)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
