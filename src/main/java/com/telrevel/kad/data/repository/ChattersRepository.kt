/*
 * Searches members through the API taken from RetrofitClient and returns the results as a
 * Resource. searchMembers trims the query before sending it. The two toFriendlySearchError
 * overloads classify an exception by its type or an error string by keyword, and every outcome
 * they pick is the same text that genericError returns.
 */
package com.telrevel.kad.data.repository

import com.telrevel.kad.data.api.ChatterData
import com.telrevel.kad.data.api.KadApi
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.utils.Resource
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Repository for chatters/members operations.
 */
class ChattersRepository {

    private val api: KadApi = RetrofitClient.api

    suspend fun searchMembers(query: String): Resource<List<ChatterData>> {
        return try {
            val response = api.searchChatters(q = query.trim())
            if (!response.isSuccessful) {
                return Resource.Error(genericError())
            }
            val body = response.body()
            if (body != null && body.success) {
                // A successful body with no chatters list yields an empty list, so the caller gets
                // Success with no items rather than an Error.
                Resource.Success(body.chatters ?: emptyList())
            } else {
                // A failed body's error text goes through the keyword check. A missing body or a
                // missing error falls back to genericError.
                Resource.Error(body?.error?.let(::toFriendlySearchError) ?: genericError())
            }
        } catch (e: Exception) {
            Resource.Error(toFriendlySearchError(e))
        }
    }

    private fun toFriendlySearchError(e: Throwable): String {
        return when {
            e is UnknownHostException ||
            e is SocketTimeoutException ||
            e is ConnectException -> "Unable to load members right now. Please try again."
            else -> genericError()
        }
    }

    private fun toFriendlySearchError(s: String): String {
        val lower = s.lowercase()
        return when {
            lower.contains("timeout") ||
            lower.contains("unable to resolve host") ||
            lower.contains("failed to connect") -> "Unable to load members right now. Please try again."
            else -> genericError()
        }
    }

    private fun genericError(): String = "Unable to load members right now. Please try again."
}
