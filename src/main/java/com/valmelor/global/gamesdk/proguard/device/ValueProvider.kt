/*
 * Generic read-only source of a value of type T.
 */
package com.valmelor.global.gamesdk.proguard.device

interface ValueProvider<T> {
    fun getValue(): T
}
