package com.telrevel.kad

import android.app.Application
import com.google.firebase.FirebaseApp
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.local.KadDatabase

/**
 * The application: holds the feed cache database and sets up the backend client and Firebase.
 */
class KadApp : Application() {

    val database: KadDatabase by lazy { KadDatabase.getInstance(this) }

    override fun onCreate() {
        super.onCreate()
        RetrofitClient.init(this)
        // Reads the google-services values from the string resources.
        FirebaseApp.initializeApp(this)
    }
}
