/*
 * Defines the states a registration attempt moves through, with Error carrying a message for
 * display.
 */
package com.telrevel.kad.ui.auth

sealed class RegistrationState {
    data object Idle    : RegistrationState()
    data object Loading : RegistrationState()
    data object Success : RegistrationState()
    data class Error(val message: String) : RegistrationState()
}
