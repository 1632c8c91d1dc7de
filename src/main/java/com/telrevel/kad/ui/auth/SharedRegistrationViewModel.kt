/*
 * Holds sign-up input that callers set across several steps, and submits it as one multipart
 * request. While the username is typed, scheduleUsernameCheck runs a delayed server check whose
 * result is published in usernameState. completeRegistration validates every field, uploads them
 * with the avatar file, and saves the returned token and chatter through SessionManager. It then
 * clears the in-memory input. Progress and outcome go out through state as RegistrationState
 * values, and resetState returns state to Idle while keeping the input.
 */
package com.telrevel.kad.ui.auth

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.model.Chatter
import com.telrevel.kad.utils.SessionManager
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class SharedRegistrationViewModel(app: Application) : AndroidViewModel(app) {

    private val api            = RetrofitClient.api
    /**
     * Receives the token and chatter only after a successful registration response.
     */
    private val sessionManager = SessionManager(app)

    var username: String = ""
    var email: String = ""
    var password: String = ""

    var gender: String = ""

    /**
     * Null means not chosen yet, and completeRegistration refuses to submit while it is null.
     */
    var yearOfBirth: Int? = null

    /**
     * Only avatarFile is uploaded, and it must still exist on disk when the request is built.
     */
    var avatarFile: File? = null
    var avatarUri: Uri?   = null

    /**
     * Starts at Idle, becomes Loading once a request is launched, then ends as Success or Error.
     */
    private val _state = MutableStateFlow<RegistrationState>(RegistrationState.Idle)
    val state: StateFlow<RegistrationState> = _state

    private val _usernameState = MutableStateFlow<UsernameState>(UsernameState.Idle)
    val usernameState: StateFlow<UsernameState> = _usernameState

    /**
     * Keeps the pending check so that the next keystroke can cancel it before starting its own.
     */
    private var usernameCheckJob: Job? = null

    /**
     * This is false while a check is pending or after it fails, so callers only get true for a
     * name the server confirmed.
     */
    val isUsernameAvailable: Boolean
        get() = _usernameState.value == UsernameState.Available

    /** Debounced username availability check as the user types. */
    fun scheduleUsernameCheck(input: String) {
        // Cancelling first keeps a stale check, whether waiting or in flight, from overwriting the
        // result for newer input.
        usernameCheckJob?.cancel()
        val normalized = input.trim()
        // For example, "  ab " trims to "ab", which has length 2, so no request is made and the
        // status returns to Idle.
        if (normalized.length < 3) {
            _usernameState.value = UsernameState.Idle
            return
        }
        // Checking is set before the wait so the status shows progress during the debounce.
        _usernameState.value = UsernameState.Checking
        usernameCheckJob = viewModelScope.launch {
            // Any keystroke within these 500 ms cancels this job, so only input followed by a
            // pause reaches the server.
            delay(500)
            checkUsernameNow(normalized)
        }
    }

    /**
     * A non-2xx reply or an empty body gives a generic Invalid. success with available gives
     * Available, and success alone gives Taken. Anything else gives Invalid with the server's
     * error or a fallback.
     */
    private suspend fun checkUsernameNow(value: String) {
        try {
            val response = api.checkUsername(value)
            if (!response.isSuccessful) {
                _usernameState.value = UsernameState.Invalid("Could not verify username.")
                return
            }
            val body = response.body()
            _usernameState.value = when {
                body == null -> UsernameState.Invalid("Could not verify username.")
                body.success && body.available -> UsernameState.Available
                body.success -> UsernameState.Taken
                else -> UsernameState.Invalid(
                    body.error ?: "Invalid username."
                )
            }
        } catch (e: CancellationException) {
            // Rethrowing lets a cancelled check end quietly instead of falling into the generic
            // catch and resetting the status.
            throw e
        } catch (_: Exception) {
            // Network or parsing failures show no error; the status just returns to Idle.
            _usernameState.value = UsernameState.Idle
        }
    }

    /**
     * Only checks for non-blank values, with no format rules.
     */
    fun hasStep1Data(): Boolean =
        username.isNotBlank() && email.isNotBlank() && password.isNotBlank()

    /**
     * Clears just the outcome, for example after an error has been shown, and leaves the form
     * input intact.
     */
    fun resetState() {
        _state.value = RegistrationState.Idle
    }

    /**
     * Also resets the username status, so isUsernameAvailable reads false afterwards.
     */
    fun clearAll() {
        username = ""; email = ""; password = ""
        gender = ""; yearOfBirth = null; avatarFile = null; avatarUri = null
        _state.value = RegistrationState.Idle
        _usernameState.value = UsernameState.Idle
    }

    /**
     * Checks run in order before any network work: step 1 fields, then gender and year, then the
     * avatar file. The first failure is reported.
     */
    fun completeRegistration() {
        if (username.isBlank() || email.isBlank() || password.isBlank()) {
            _state.value = RegistrationState.Error("Please complete step 1 first.")
            return
        }
        // A local val allows a smart cast to Int and fixes the value used by the request.
        val yob = yearOfBirth
        if (gender.isBlank() || yob == null) {
            _state.value = RegistrationState.Error("Please fill in all required fields.")
            return
        }
        val avatarFile = avatarFile
        if (avatarFile == null || !avatarFile.exists()) {
            _state.value = RegistrationState.Error("Add a profile picture to continue")
            return
        }
        viewModelScope.launch {
            // Loading is set inside the coroutine, after all validation has passed.
            _state.value = RegistrationState.Loading
            try {
                // Every text field goes as a text/plain part, and the year as its decimal string,
                // so 1995 becomes "1995".
                val textType = "text/plain".toMediaType()
                val avatarPart = MultipartBody.Part.createFormData(
                    "avatar",
                    avatarFile.name,
                    avatarFile.asRequestBody("image/*".toMediaType())
                )
                val response = api.registerMultipart(
                    username.toRequestBody(textType),
                    email.toRequestBody(textType),
                    password.toRequestBody(textType),
                    gender.toRequestBody(textType),
                    yob.toString().toRequestBody(textType),
                    avatarPart
                )
                // Any non-2xx code is shown to the user, so a 409 reads "Registration failed
                // (409).".
                if (!response.isSuccessful) {
                    _state.value = RegistrationState.Error(
                        "Registration failed (${response.code()})."
                    )
                    return@launch
                }
                val body = response.body()
                // A 2xx reply still counts as a failure unless it has a body, a success flag and a
                // non-blank token.
                if (body != null && body.success && !body.token.isNullOrBlank()) {
                    sessionManager.saveToken(body.token)
                    // The chatter is optional. It is built positionally, with two arguments passed
                    // as null.
                    body.chatter?.let { data ->
                        sessionManager.saveChatter(
                            Chatter(
                                data.id,
                                data.username,
                                null,
                                null,
                                data.bio,
                                data.avatar
                            )
                        )
                    }
                    // This also wipes the password and avatar held in memory once the session is
                    // saved. It resets the state to Idle, so Success is set after it.
                    clearAll()
                    _state.value = RegistrationState.Success
                } else {
                    // Uses the server's error when one is present, and otherwise a fixed hint.
                    _state.value = RegistrationState.Error(body?.error ?: "Registration failed. Try a different username.")
                }
            } catch (_: SocketTimeoutException) {
                // These two specific catches come before the generic one, so they get
                // connection-specific messages.
                _state.value = RegistrationState.Error("Request timed out. Check your connection.")
            } catch (_: UnknownHostException) {
                _state.value = RegistrationState.Error("No internet connection. Please try again.")
            } catch (e: Exception) {
                // Any other failure shows its own message, or a fallback when that is null.
                _state.value = RegistrationState.Error(e.message ?: "Something went wrong.")
            }
        }
    }
}
