package com.telrevel.kad.data.api

import android.content.Context
import com.telrevel.kad.utils.SessionManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client. The backend's base URL comes from the system property kad.api.url
 * (it must end in "/"); the saved session token goes with every request as a Bearer token.
 */
object RetrofitClient {

    private const val DEFAULT_BASE_URL = "https://app.example/"

    private lateinit var appContext: Context

    /** Called once by KadApp before any request. */
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    val api: KadApi by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = SessionManager(appContext).token
                val request = if (token.isNullOrBlank()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()
        Retrofit.Builder()
            .baseUrl(System.getProperty("kad.api.url") ?: DEFAULT_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(KadApi::class.java)
    }
}
