package com.telrevel.kad.ui.auth

/**
 * Represents the current state of the auth process in the UI.
 */
sealed class AuthState {
    object Idle    : AuthState()
    object Loading : AuthState()
    /**
     * Token can be empty: completeProfile emits Success("") on completion.
     */
    data class Success(val token: String)    : AuthState()
    data class Error(val message: String)    : AuthState()
}
