/*
 * Initializer that declares no dependencies and whose initialize does nothing, so running it has
 * no effect.
 */
package com.valmelor.global.gamesdk.proguard.activation

import android.content.Context

class EmptyInitializer : Initializer {
    override suspend fun initialize(context: Context) = Unit

    override fun dependencies(): List<Class<out Initializer>> {
        return emptyList()
    }
}
