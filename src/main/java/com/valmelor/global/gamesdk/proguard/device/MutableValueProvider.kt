/*
 * Extends ValueProvider so that holders can also replace the value they supply.
 */
package com.valmelor.global.gamesdk.proguard.device

interface MutableValueProvider<T> : ValueProvider<T> {
    fun setValue(value: T)
}
