package com.valmelor.global.gamesdk.proguard.api

import com.valmelor.global.gamesdk.internal.AppContextHolder
import com.valmelor.global.gamesdk.proguard.converter.JsonConverterFactory
import com.valmelor.global.gamesdk.proguard.logging.FormSignInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * Lazy, so AppContextHolder is first read on the first request; every POST form is signed
     * here.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(FormSignInterceptor(AppContextHolder.value))
            .build()
    }

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://api.gameservice.example/")
            .client(httpClient)
            .addConverterFactory(JsonConverterFactory.create())
            .build()
    }

    /**
     * Each access calls retrofit.create again, giving a new proxy over the shared client.
     */
    val apiService: ApiService
        get() = retrofit.create(ApiService::class.java)
}
