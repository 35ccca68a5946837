/*
 * Holds two compile-time constants: a debug flag and a base URL string.
 */
package com.valmelor.global.gamesdk.internal

object ApiConstants {
    const val DEBUG = false
    const val BASE_URL = "https://api.gamesdk.example/"
}
