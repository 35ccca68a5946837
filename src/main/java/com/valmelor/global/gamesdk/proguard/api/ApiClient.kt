/*
 * Builds one OkHttp client and one Retrofit instance, each created on first use, and exposes the
 * API service through them. Every POST form request passes through FormSignInterceptor first. In
 * debug builds the body logger is added after it, so the logs show the signed request.
 */
package com.valmelor.global.gamesdk.proguard.api

import com.valmelor.global.gamesdk.internal.AppContextHolder
import com.valmelor.global.gamesdk.internal.ApiConstants
import com.valmelor.global.gamesdk.proguard.logging.FormSignInterceptor
import com.valmelor.global.gamesdk.proguard.logging.HttpLogger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * Built on first use, so AppContextHolder must already hold a context before apiService is
     * first read.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(FormSignInterceptor(AppContextHolder.getValue()))
            .apply {
                if (ApiConstants.DEBUG) {
                    addInterceptor(HttpLoggingInterceptor(HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY))
                }
            }
            .build()
    }

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://api.gameservice.example/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each read calls create again and returns a new service proxy over the shared client.
     */
    internal val apiService: ApiService
        get() = retrofit.create(ApiService::class.java)
}
