/*
 * Builds one OkHttpClient and one Retrofit on first use and hands out API proxies bound to them,
 * so every caller shares one client. The client gets 15-second connect and read timeouts and the
 * interceptor from c.a(). It also gets a d.a interceptor set to BODY, but only when
 * com.valmelor.globalsdk.internal.c.a is true. Retrofit adds the fixed base URL and the converter
 * from proguard.c.a.a().
 */
package com.valmelor.globalsdk.internal.api;

import androidx.annotation.Keep;

import com.valmelor.globalsdk.proguard.d.c;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * SDK网络的 Retrofit 的封装
 * 说明：
 * 1. Retrofit负责网络请求的接口封装
 * 2. OKHttpClient 负责网络请求的
 */
@Keep
public final class RetrofitX {

    private static final String BASE_URL = "https://api.sdk.example/";
    private static RetrofitX sInstance;
    private final Retrofit retrofit;
    private final a apiService;
    private final OkHttpClient httpClient;

    /**
     * 懒汉式 单例模式
     */
    private RetrofitX() {
        //OkHttpClient 和 Retrofit 负责来处理 API请求的相关内容

        //1. 先初始化OkHttpClient 用于网络请求 和 访问
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        //2. 添加 Interceptor
        builder.addInterceptor(c.a());

        //3. 添加Okhttp的日志拦截 Interceptor
        if (com.valmelor.globalsdk.internal.c.a) {
            com.valmelor.globalsdk.proguard.d.a loggerInterceptor = new com.valmelor.globalsdk.proguard.d.a();
            loggerInterceptor.a(com.valmelor.globalsdk.proguard.d.a.a_2.BODY);
            builder.addInterceptor(loggerInterceptor);
        }

        httpClient = builder.build();

        //5. 再用Retrofit来封装网络请求的接口服务
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(com.valmelor.globalsdk.proguard.c.a.a());

        retrofit = retrofitBuilder.build();
        // The proxy for interface a is made once here; service() returns this same instance, while
        // create() builds a new proxy on each call using the same Retrofit.
        apiService = retrofit.create(a.class);
    }

    public static RetrofitX getInstance() {
        // The outer check skips locking once the instance is built; the inner check stops two
        // threads that both saw null from each building a client.
        if (sInstance == null) {
            synchronized (RetrofitX.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitX();
                }
            }
        }
        return sInstance;
    }

    public static a service() {
        return getInstance().apiService;
    }

    public <T> T create(final Class<T> service) {
        return retrofit.create(service);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
