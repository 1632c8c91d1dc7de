/*
 * Wraps the shared Retrofit API's notification calls and turns every response or thrown exception
 * into a Resource, so callers get either Success data or an Error message string.
 */
package com.telrevel.kad.data.repository

import com.telrevel.kad.data.api.MarkReadRequest
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.model.Notification
import com.telrevel.kad.utils.Resource
import java.net.UnknownHostException

/**
 * Repository for backend-sourced Notifications.
 */
class NotificationsRepository {

    private val api = RetrofitClient.api

    /**
     * Fetches a page of notifications from the backend.
     */
    suspend fun getNotifications(page: Int = 1): Resource<List<Notification>> {
        return try {
            val response = api.getNotifications(page)
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx status alone is not enough: the body's success flag must also be true, and
                // a null notifications list becomes an empty list.
                if (body?.success == true) {
                    Resource.Success(body.notifications ?: emptyList())
                } else {
                    Resource.Error(body?.error ?: "Failed to load notifications.")
                }
            } else {
                when (response.code()) {
                    // Both auth codes give the fixed string UNAUTHORIZED; any other status gets
                    // its code in the message, e.g. 500 gives Server error (500).
                    401, 403 -> Resource.Error("UNAUTHORIZED")
                    else -> Resource.Error("Server error (${response.code()}).")
                }
            }
        } catch (e: UnknownHostException) {
            // This must come before the general Exception handler, which would otherwise catch it
            // first.
            Resource.Error("No internet connection.")
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Failed to load notifications.")
        }
    }

    /**
     * Marks all notifications as read.
     */
    suspend fun markAllRead(): Resource<Unit> {
        return try {
            val response = api.markRead(MarkReadRequest())
            // Auth failures are not singled out here, so any non-2xx status or false flag falls
            // back to the body's error text or the default message.
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.body()?.error ?: "Failed to mark notifications as read.")
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error.")
        }
    }
}
