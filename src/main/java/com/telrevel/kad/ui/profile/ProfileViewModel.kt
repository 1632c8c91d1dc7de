/*
 * Holds the state for a profile screen: loading a chatter's profile, reading and changing whether
 * the session user blocks that chatter, listing blocked users, and checking and submitting a user
 * report. Each network action first checks SessionManager for a token. It then launches a
 * coroutine in viewModelScope that publishes Loading to its own LiveData, then replaces it with
 * Success or Error once the Retrofit call returns or throws. Both profile loaders share one
 * LiveData, and block and unblock share another, so the call that finishes last decides what
 * observers see.
 */
package com.telrevel.kad.ui.profile

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telrevel.kad.data.api.BlockStatusResponse
import com.telrevel.kad.data.api.BlockUserRequest
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.api.UnblockUserRequest
import com.telrevel.kad.data.model.Chatter
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager
import kotlinx.coroutines.launch

class ProfileViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Every request goes through this shared Retrofit service, and the coroutines of
     * viewModelScope run on the main dispatcher, which is why the code below can assign
     * LiveData.value directly instead of using postValue.
     */
    private val api = RetrofitClient.api
    private val sessionManager = SessionManager(app)

    /**
     * Written by both loadProfile and loadProfileById, so a screen observing it cannot tell which
     * lookup produced the current value.
     */
    private val _profile = MutableLiveData<Resource<Chatter>>()
    val profile: LiveData<Resource<Chatter>> = _profile
    private val _blockStatus = MutableLiveData<Resource<BlockStatusResponse>>()
    val blockStatus: LiveData<Resource<BlockStatusResponse>> = _blockStatus
    /**
     * Shared by blockUser and unblockUser; the Boolean in Success is the blocked state after the
     * call, true after a block and false after an unblock.
     */
    private val _blockAction = MutableLiveData<Resource<Boolean>>()
    val blockAction: LiveData<Resource<Boolean>> = _blockAction
    private val _blockedUsers = MutableLiveData<Resource<List<Chatter>>>()
    val blockedUsers: LiveData<Resource<List<Chatter>>> = _blockedUsers
    /**
     * Success carries the server's alreadyReported flag, so an observer can tell whether the
     * session user has already reported this chatter.
     */
    private val _userReportCheck = MutableLiveData<Resource<Boolean>>()
    val userReportCheck: LiveData<Resource<Boolean>> = _userReportCheck

    private val _userReportSubmit = MutableLiveData<Resource<Unit>>()
    val userReportSubmit: LiveData<Resource<Unit>> = _userReportSubmit

    /**
     * A 403 always maps to "User unavailable", even when a fallback is given; any other code
     * returns the fallback if present. For example, 500 with no fallback gives "Server error
     * (500).", and 404 with "User not found." gives that fallback.
     */
    private fun profileErrorMessage(code: Int, fallback: String? = null): String = when (code) {
        403 -> "User unavailable"
        else -> fallback ?: "Server error ($code)."
    }

    fun loadProfile(username: String) {
        // With no token the error is set synchronously and no Loading state is ever published.
        if (sessionManager.token == null) {
            _profile.value = Resource.Error("Session expired.")
            return
        }

        // Deciding this before the coroutine starts fixes which endpoint is used, even if the
        // session username changes while the request runs.
        val isOwnProfile = username == sessionManager.username

        viewModelScope.launch {
            _profile.value = Resource.Loading
            try {
                if (isOwnProfile) {
                    // The own profile comes from the me endpoint, which returns a single chatter,
                    // rather than from a lookup by name.
                    val response = api.me()
                    if (response.isSuccessful) {
                        val body = response.body()
                        val c = body?.chatter
                        if (body?.success == true && c != null) {
                            // The third and fourth constructor arguments are always passed as
                            // null, so the fields at those positions never come from this
                            // response.
                            _profile.value = Resource.Success(Chatter(
                                c.id, c.username, null, null,
                                c.bio, c.avatar,
                                c.postCount,
                                c.likeCount,
                                c.commentCount
                            ))
                        } else _profile.value = Resource.Error(body?.error ?: "Failed to load profile.")
                    } else _profile.value = Resource.Error(profileErrorMessage(response.code()))
                } else {
                    // The lookup returns a list, and only its first entry is used; an empty or
                    // missing list falls through to the "User not found." error.
                    val response = api.getChatterByUsername(username)
                    if (response.isSuccessful) {
                        val body = response.body()
                        val c = body?.chatters?.firstOrNull()
                        if (body?.success == true && c != null) {
                            _profile.value = Resource.Success(Chatter(
                                c.id, c.username, null, null,
                                c.bio, c.avatar,
                                c.postCount,
                                c.likeCount,
                                c.commentCount
                            ))
                        } else _profile.value = Resource.Error(body?.error ?: "User not found.")
                    } else _profile.value = Resource.Error(profileErrorMessage(response.code(), "User not found."))
                }
            } catch (e: Exception) {
                // Network failures and body parsing errors land here; the exception message is
                // shown when present.
                _profile.value = Resource.Error(e.message ?: "Failed to load profile.")
            }
        }
    }

    fun loadProfileById(chatterId: Int) {
        if (sessionManager.token == null) {
            _profile.value = Resource.Error("Session expired.")
            return
        }
        viewModelScope.launch {
            _profile.value = Resource.Loading
            try {
                // Same mapping as the own-profile branch of loadProfile, but keyed by numeric id,
                // so it works without knowing the username.
                val response = api.getChatterProfile(chatterId)
                if (response.isSuccessful) {
                    val body = response.body()
                    val c = body?.chatter
                    if (body?.success == true && c != null) {
                        _profile.value = Resource.Success(Chatter(
                            c.id, c.username, null, null,
                            c.bio, c.avatar,
                            c.postCount,
                            c.likeCount,
                            c.commentCount
                        ))
                    } else _profile.value = Resource.Error(body?.error ?: "Failed to load profile.")
                } else _profile.value = Resource.Error(profileErrorMessage(response.code()))
            } catch (e: Exception) {
                _profile.value = Resource.Error(e.message ?: "Failed to load profile.")
            }
        }
    }

    fun getBlockStatus(chatterId: Int) {
        // Unlike blockUser, a missing token or an id of zero or below returns silently, so
        // blockStatus keeps its previous value and publishes no error.
        if (sessionManager.token == null || chatterId <= 0) return
        viewModelScope.launch {
            _blockStatus.value = Resource.Loading
            try {
                val response = api.getBlockStatus(chatterId)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        // The whole response body is published, so observers read the block
                        // details from it directly.
                        _blockStatus.value = Resource.Success(body)
                    } else {
                        _blockStatus.value = Resource.Error(body?.error ?: "Failed to load block status.")
                    }
                } else {
                    _blockStatus.value = Resource.Error("Server error (${response.code()}).")
                }
            } catch (e: Exception) {
                _blockStatus.value = Resource.Error(e.message ?: "Failed to load block status.")
            }
        }
    }

    fun blockUser(chatterId: Int) {
        // An invalid id is reported with the same "Session expired." message as a missing token.
        if (sessionManager.token == null || chatterId <= 0) {
            _blockAction.value = Resource.Error("Session expired.")
            return
        }
        viewModelScope.launch {
            _blockAction.value = Resource.Loading
            try {
                // The id is sent wrapped in a request body rather than as a path or query value.
                val response = api.blockUser(BlockUserRequest(chatterId))
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        _blockAction.value = Resource.Success(true)
                    } else {
                        _blockAction.value = Resource.Error(body?.error ?: "Failed to block user.")
                    }
                } else {
                    _blockAction.value = Resource.Error("Server error (${response.code()}).")
                }
            } catch (e: Exception) {
                _blockAction.value = Resource.Error(e.message ?: "Failed to block user.")
            }
        }
    }

    fun unblockUser(chatterId: Int) {
        if (sessionManager.token == null || chatterId <= 0) {
            _blockAction.value = Resource.Error("Session expired.")
            return
        }
        viewModelScope.launch {
            _blockAction.value = Resource.Loading
            try {
                // Publishes on the same blockAction LiveData as blockUser; observers tell the two
                // apart only by the Boolean in Success.
                val response = api.unblockUser(UnblockUserRequest(chatterId))
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        _blockAction.value = Resource.Success(false)
                    } else {
                        _blockAction.value = Resource.Error(body?.error ?: "Failed to unblock user.")
                    }
                } else {
                    _blockAction.value = Resource.Error("Server error (${response.code()}).")
                }
            } catch (e: Exception) {
                _blockAction.value = Resource.Error(e.message ?: "Failed to unblock user.")
            }
        }
    }

    fun getBlockedUsers() {
        if (sessionManager.token == null) {
            _blockedUsers.value = Resource.Error("Session expired.")
            return
        }
        viewModelScope.launch {
            _blockedUsers.value = Resource.Loading
            try {
                val response = api.getBlockedUsers()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        // A successful body with a null users list gives an empty list rather than
                        // an error.
                        val users = (body.users ?: emptyList()).map {
                            // Only seven values are passed here, unlike the nine used for
                            // profiles, so the like and comment counts are not taken from this
                            // response.
                            Chatter(
                                it.id,
                                it.username,
                                null,
                                null,
                                it.bio,
                                it.avatar,
                                it.postCount
                            )
                        }
                        _blockedUsers.value = Resource.Success(users)
                    } else {
                        _blockedUsers.value = Resource.Error(body?.error ?: "Failed to load blocked users.")
                    }
                } else {
                    // The HTTP status code is embedded in the message, e.g. 502 gives "Server
                    // error (502).".
                    _blockedUsers.value = Resource.Error("Server error (${response.code()}).")
                }
            } catch (e: Exception) {
                _blockedUsers.value = Resource.Error(e.message ?: "Failed to load blocked users.")
            }
        }
    }

    // ── User report ─────────────────────────────────────

    fun checkUserReport(reportedId: Int) {
        // Invalid input returns without publishing anything, so the observer stays on its last
        // value.
        if (sessionManager.token == null || reportedId <= 0) return
        viewModelScope.launch {
            _userReportCheck.value = Resource.Loading
            try {
                val response = api.checkUserReport(reportedId)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        _userReportCheck.value = Resource.Success(body.alreadyReported)
                    } else {
                        _userReportCheck.value = Resource.Error(body?.error ?: "Could not check report status.")
                    }
                } else {
                    _userReportCheck.value = Resource.Error("Server error (${response.code()}).")
                }
            } catch (e: Exception) {
                _userReportCheck.value = Resource.Error(e.message ?: "Network error.")
            }
        }
    }

    fun submitUserReport(reportedId: Int, reason: String? = null) {
        if (sessionManager.token == null || reportedId <= 0) return
        viewModelScope.launch {
            _userReportSubmit.value = Resource.Loading
            try {
                Log.d("KAD_REPORT", "reported_id=$reportedId reason=$reason")
                // The reason may be null, in which case the call is made without one.
                val response = api.reportUser(reportedId, reason)
                if (response.isSuccessful) {
                    val b = response.body()
                    if (b?.success == true) {
                        _userReportSubmit.value = Resource.Success(Unit)
                    } else {
                        _userReportSubmit.value = Resource.Error(
                            b?.error ?: "Could not submit report. Please try again."
                        )
                    }
                } else {
                    // Unlike the other actions, an HTTP failure here uses a fixed message that
                    // does not include the status code.
                    _userReportSubmit.value = Resource.Error(
                        "Could not submit report. Please try again."
                    )
                }
            } catch (e: Exception) {
                _userReportSubmit.value = Resource.Error(
                    e.message ?: "Could not submit report. Please try again."
                )
            }
        }
    }

    /**
     * Setting null makes LiveData deliver null to observers, so they must handle it, and a later
     * observer does not receive the earlier result again.
     */
    fun clearUserReportCheck() { _userReportCheck.value = null }
    fun clearUserReportSubmit() { _userReportSubmit.value = null }

    /**
     * Reads the username stored in the session, the same value loadProfile compares against to
     * choose the own-profile endpoint.
     */
    fun getSessionUsername(): String? = sessionManager.username

    /**
     * Returns the avatar URL stored in the session, without any network request.
     */
    fun getSessionAvatar(): String? = sessionManager.avatarUrl
}
