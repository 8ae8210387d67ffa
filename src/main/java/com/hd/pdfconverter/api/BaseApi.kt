/*
 * Builds the shared networking setup for API subclasses: the first instance creates one
 * OkHttpClient, kept in the companion object, with connection retry and 30-second timeouts.
 * getPDFRetrofit wraps that client in a Retrofit with Gson conversion and RxJava2 call adapters.
 */
package com.hd.pdfconverter.api

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class BaseApi {
    /**
     * Declared before init, so it already holds 30 when init reads it; placed after init, the
     * timeouts would read 0.
     */
    val DEFAULT_TIMEOUT = 30L

    companion object {
        var okHttpClient:OkHttpClient? = null
        var gson:Gson? = null
    }

    init {
        if (okHttpClient == null)
            okHttpClient=OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .build()
    }

    private fun buildBaseRetrofit(): Retrofit.Builder {
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
    }

    fun getPDFRetrofit():Retrofit{
        return buildBaseRetrofit()
            .baseUrl(APP_PDF_HTTP)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
    /**
     * A getter, so the system property is re-read on every call, with the default used when the
     * property is unset.
     */
    val APP_PDF_HTTP :String
        get() = System.getProperty("imageocr.api.url", "https://app.pdfservice.example/")

}
