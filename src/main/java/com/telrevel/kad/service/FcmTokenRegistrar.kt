/*
 * Fetches the device's current push token, stores it in the session and uploads it to the server,
 * but only when a user is logged in. The fetch is asynchronous: the success listener trims the
 * token, skips blank results, saves it locally and then launches an IO coroutine for the network
 * call. The caller therefore returns before either the save or the upload finishes.
 */
package com.telrevel.kad.service

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.api.UpdateFcmTokenRequest
import com.telrevel.kad.utils.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object FcmTokenRegistrar {
    private const val TAG = "KAD_FCM_TOKEN"

    fun syncCurrentToken(context: Context) {
        val appContext = context.applicationContext
        val sessionManager = SessionManager(appContext)
        val isLoggedIn = sessionManager.isLoggedIn
        Log.d(TAG, "syncCurrentToken loggedIn=$isLoggedIn")
        // Logged-out sessions do nothing at all, so no token is fetched, saved or sent.
        if (!isLoggedIn) return

        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                val safeToken = token?.trim().orEmpty()
                // A null token becomes an empty string through orEmpty, so a null token and a
                // whitespace-only token both stop here.
                if (safeToken.isBlank()) {
                    Log.d(TAG, "FCM token fetch returned blank")
                    return@addOnSuccessListener
                }

                // Only the first 20 characters go into log lines; changed compares against the
                // stored value before saveFcmToken overwrites it below.
                val preview = safeToken.take(20)
                val previous = sessionManager.fcmToken.orEmpty()
                Log.d(TAG, "FCM token fetched preview=$preview changed=${safeToken != previous}")
                sessionManager.saveFcmToken(safeToken)

                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val response = RetrofitClient.api.updateFcmToken(UpdateFcmTokenRequest(safeToken))
                        Log.d(TAG, "FCM upload code=${response.code()} success=${response.body()?.success} error=${response.body()?.error}")
                    } catch (error: Exception) {
                        Log.e(TAG, "FCM upload failed preview=$preview", error)
                    }
                }
            }
            .addOnFailureListener { error ->
                Log.e(TAG, "FCM token fetch failed", error)
            }
    }
}
