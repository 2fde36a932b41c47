/*
 * Lazily builds one shared Retrofit instance that uses Gson for request and response bodies. It
 * sends requests through an OkHttp client with logging set to NONE and 30-minute connect and read
 * timeouts, against a base URL taken from a system property with a fallback.
 */
package com.lorvirel.sharefiles.Retrofit

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Stays null until the first getClient call, then holds the instance that every later call
     * returns.
     */
    private var retrofitClient: Retrofit? = null

    // The system property "sharefiles.api.url" points the client at another server.
    private var baseUrl=System.getProperty("sharefiles.api.url", "https://api.example")


    /**
     * A new OkHttp client is built on each call, but only the client from the first call is
     * attached to the cached Retrofit.
     */
    fun getClient(): Retrofit {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)

        val httpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.MINUTES)
            .readTimeout(30, TimeUnit.MINUTES)
            .build()

        // baseUrl was read once when the object was initialized, so setting the property after
        // that does not change the client.
        if (retrofitClient == null) {
            retrofitClient = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        return retrofitClient!!
    }

}
