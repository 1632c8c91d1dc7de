/*
 * Drives the auth screens by publishing AuthState values through one StateFlow that the UI
 * observes. login validates input, calls the repository, stores the token and a Chatter built from
 * the response via SessionManager, and then emits Success. completeProfile builds multipart parts
 * and calls the API client directly. Both move from Loading to Success or Error. register only
 * emits an Error, and resetState returns to Idle.
 */
package com.telrevel.kad.ui.auth

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.model.Chatter
import com.telrevel.kad.data.repository.AuthRepository
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class AuthViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Blocks overlapping login calls. It is set before validation and cleared on every exit,
     * either at the blank-field return or in the coroutine's finally block.
     */
    private var isLoginInFlight = false
    private val repository = AuthRepository()
    private val sessionManager = SessionManager(app)

    private val _authState = MutableStateFlow<AuthState>(AuthState.Idle)
    val authState: StateFlow<AuthState> = _authState

    fun login(identifier: String, password: String) {
        // A second call while a request runs is ignored and leaves the state unchanged.
        if (isLoginInFlight) return
        isLoginInFlight = true
        val safeIdentifier = identifier.trim()

        // Only the identifier is trimmed. A password of spaces counts as blank here, but any other
        // password is sent exactly as typed.
        if (safeIdentifier.isBlank() || password.isBlank()) {
            _authState.value = AuthState.Error("Please fill in all fields")
            isLoginInFlight = false
            return
        }
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                try {
                    val result = repository.login(safeIdentifier, password)
                    if (result is Resource.Success) {
                        val token = result.data.token
                        val loginChatter = result.data.chatter
                        // A Success result can still lack a token or a chatter. Either gap is
                        // reported as an error and nothing is saved.
                        if (token.isNullOrBlank() || loginChatter == null) {
                            _authState.value = AuthState.Error("Unable to sign in right now. Please try again.")
                        } else {
                            try {
                                // The token is saved before the chatter, so if saveChatter throws,
                                // the token is already stored while the state becomes Error.
                                sessionManager.saveToken(token)
                                // Copies id, username, bio, avatar and postCount from the response
                                // and passes null for the third and fourth constructor arguments.
                                sessionManager.saveChatter(
                                    Chatter(
                                        loginChatter.id,
                                        loginChatter.username,
                                        null,
                                        null,
                                        loginChatter.bio,
                                        loginChatter.avatar,
                                        loginChatter.postCount
                                    )
                                )
                                _authState.value = AuthState.Success(token)
                            } catch (e: Exception) {
                                Log.e("KAD_AUTH", "Session save failed: ", e)
                                _authState.value = AuthState.Error("Login failed to save session. Please try again.")
                            }
                        }
                    } else if (result is Resource.Error) {
                        _authState.value = AuthState.Error(result.message)
                    }
                } catch (e: Exception) {
                    // Catches exceptions thrown by the repository call. The outer try exists so
                    // that finally clears the flag on every outcome, including cancellation.
                    _authState.value = AuthState.Error(e.message ?: "Something went wrong.")
                }
            } finally {
                isLoginInFlight = false
            }
        }
    }

    /**
     * Legacy register. Only reports that registration has moved.
     */
    fun register(username: String, password: String, phone: String?, email: String?) {
        // All arguments are ignored, and observers receive this as an Error state.
        _authState.value = AuthState.Error("Registration flow has moved. Use the new 2-step registration process.")
    }

    /**
     * Completes the profile with gender, year of birth and the required avatar.
     */
    fun completeProfile(gender: String, yearOfBirth: Int, imageFile: File?) {
        // Unlike login, this has no in-flight guard, so repeated calls launch parallel requests.
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                // Each text field is sent as its own plain-text part. The year goes as its decimal
                // string, so 1995 becomes "1995".
                val genderPart = gender.toRequestBody("text/plain".toMediaTypeOrNull())
                val yearPart = yearOfBirth.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val imagePart = imageFile?.let {
                    val requestFile = it.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    // Always labelled image/jpeg as avatar.jpg whatever the file holds. The
                    // avatar is required, so a null file ends in the error below.
                    MultipartBody.Part.createFormData("avatar", "avatar.jpg", requestFile)
                } ?: throw IllegalArgumentException("Profile picture is required.")

                val response = RetrofitClient.api.completeProfile(genderPart, yearPart, imagePart)
                // Success needs a 2xx status and success == true in the body. Its token is empty
                // because this call supplies none.
                if (response.isSuccessful && response.body()?.success == true) {
                    _authState.value = AuthState.Success("")
                } else {
                    // For a non-2xx response Retrofit's body() is null, so the fixed fallback
                    // message is shown.
                    _authState.value = AuthState.Error(response.body()?.error ?: "Failed to complete profile.")
                }
            } catch (e: SocketTimeoutException) {
                // Timeouts and unknown hosts must be caught before the general Exception clause to
                // get their specific messages.
                _authState.value = AuthState.Error("Request timed out. Check your connection.")
            } catch (e: UnknownHostException) {
                _authState.value = AuthState.Error("No internet connection. Please try again.")
            } catch (e: Exception) {
                // Also receives the missing-picture IllegalArgumentException, so its message
                // reaches the UI.
                _authState.value = AuthState.Error(e.message ?: "Something went wrong.")
            }
        }
    }

    /** Resets the state to Idle. */
    fun resetState() {
        // Apart from the initial value, this is the only place the state returns to Idle.
        _authState.value = AuthState.Idle
    }
}
