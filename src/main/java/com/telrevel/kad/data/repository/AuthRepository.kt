/*
 * Turns a login attempt into a Resource that holds either the server's AuthResponse or a message
 * for the user. login sends the identifier and password through the API taken from RetrofitClient.
 * Every failure path goes to mapLoginError: an unsuccessful HTTP status, a missing or unsuccessful
 * body, an incomplete body, or a thrown exception. mapLoginError reduces the raw text, status code
 * or exception to one of four fixed messages.
 */
package com.telrevel.kad.data.repository

import com.telrevel.kad.data.api.AuthResponse
import com.telrevel.kad.data.api.KadApi
import com.telrevel.kad.data.api.LoginRequest
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.utils.Resource
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class AuthRepository {

    private val api: KadApi = RetrofitClient.api

    suspend fun login(identifier: String, password: String): Resource<AuthResponse> {
        return try {
            val response = api.login(
                LoginRequest(
                    identifier = identifier,
                    password   = password
                )
            )
            
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    // Check if we have required fields
                    if (!body.token.isNullOrBlank() && body.chatter != null) {
                        // Reached only when the server reported success and sent both a non-blank
                        // token and a chatter. A success body missing either one becomes an error
                        // built from its error field.
                        Resource.Success(body)
                    } else {
                        Resource.Error(mapLoginError(body.error))
                    }
                } else {
                    Resource.Error(mapLoginError(body?.error))
                }
            } else {
                // The raw error body text is matched by keyword, and the status code lets a 5xx
                // response fall through to the retry message.
                val errorBody = response.errorBody()?.string()
                Resource.Error(mapLoginError(errorBody, response.code()))
            }
        } catch (e: Exception) {
            // Passing the throwable lets mapLoginError recognise connection failures by their type
            // rather than by their message.
            Resource.Error(mapLoginError(e.message, null, e))
        }
    }

    private fun mapLoginError(
        rawMessage: String?,
        responseCode: Int? = null,
        throwable: Throwable? = null
    ): String {
        // Network failures take precedence over any message content
        if (throwable is UnknownHostException ||
            throwable is SocketTimeoutException ||
            throwable is ConnectException
        ) {
            return "Unable to sign in right now. Please try again."
        }

        // A null message becomes empty and matches no keyword. Collapsing whitespace and
        // lowercasing means "Wrong   Password" still matches "wrong password".
        val normalized = rawMessage
            .orEmpty()
            .replace("\\s+".toRegex(), " ")
            .trim()
            .lowercase()

        // Message keywords are checked before the status code. A 500 response whose body says "not
        // found" therefore yields the account-not-found message.
        return when {
            normalized.contains("incorrect password") ||
            normalized.contains("invalid password") ||
            normalized.contains("wrong password") ||
            normalized.contains("password is incorrect") ->
                "Incorrect password. Check your password and try again."

            normalized.contains("account not found") ||
            normalized.contains("user not found") ||
            normalized.contains("not found") ||
            normalized.contains("does not exist") ||
            normalized.contains("no account") ->
                "Account not found. We couldn't find an account with that username or email."

            responseCode != null && responseCode >= 500 ->
                "Unable to sign in right now. Please try again."

            normalized.contains("timeout") ||
            normalized.contains("failed to connect") ||
            normalized.contains("unable to resolve host") ->
                "Unable to sign in right now. Please try again."

            else -> "Unable to sign in. Check your details and try again."
        }
    }
}
