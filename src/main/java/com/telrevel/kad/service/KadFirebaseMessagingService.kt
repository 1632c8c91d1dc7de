/*
 * Handles Firebase Cloud Messaging token refreshes and incoming push messages. A refreshed token
 * is always stored in the session and, for a logged-in user, sent to the server in a
 * fire-and-forget IO coroutine. An incoming message becomes a system notification whose tap opens
 * MainActivity, passing the message's type and numeric ids as extras. The notification channel is
 * created on every message, so posting works even before the app has run.
 */
package com.telrevel.kad.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telrevel.kad.R
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.api.UpdateFcmTokenRequest
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.utils.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class KadFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is saved before the login check, so a token issued while logged out is still
        // kept in the session.
        SessionManager(applicationContext).saveFcmToken(token)
        
        // Send new token to the server
        val sessionManager = SessionManager(applicationContext)
        if (sessionManager.isLoggedIn) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // The response is not inspected and exceptions are swallowed; the locally
                    // saved token is unaffected, and FcmTokenRegistrar.syncCurrentToken fetches
                    // and uploads the current token whenever it is called.
                    RetrofitClient.api.updateFcmToken(UpdateFcmTokenRequest(token))
                } catch (e: Exception) {
                    // Ignore error
                }
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // Title and body are taken from the notification payload first, then from the data keys.
        // If either is missing in both places, the message is dropped and no notification is
        // shown.
        val title = message.notification?.title ?: message.data["title"] ?: return
        val body = message.notification?.body ?: message.data["body"] ?: return
        val data = message.data

        Log.d(TAG, "onMessageReceived data=$data")

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("notification_type", data["type"])
            // An id that is absent or not parsable as Int becomes -1; for example "42" gives 42,
            // while "abc" or a missing key gives -1.
            putExtra("post_id", data["post_id"]?.toIntOrNull() ?: -1)
            putExtra("comment_id", data["comment_id"]?.toIntOrNull() ?: -1)
            putExtra("conversation_id", data["conversation_id"]?.toIntOrNull() ?: -1)
            putExtra("actor_id", data["actor_id"]?.toIntOrNull() ?: -1)
        }

        // The request code is the current time truncated to Int, so messages arriving in different
        // milliseconds get separate PendingIntents. Otherwise FLAG_UPDATE_CURRENT would overwrite
        // an earlier notification's extras.
        val pendingIntent = PendingIntent.getActivity(
            this,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_logo)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.notification_large_logo))
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // A push can come before MainActivity ever created the channel (it is a no-op once made).
        createNotificationChannel(this)
        val manager = getSystemService(NotificationManager::class.java)
        // Using the time as the notification id means each message posts a new notification
        // instead of replacing the previous one.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    companion object {
        private const val TAG = "KadFirebaseMsgService"
        const val CHANNEL_ID = "kad_push"

        fun createNotificationChannel(context: Context) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "FeedKe Notifications",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            val manager = context.getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }
}
