package com.telrevel.kad.ui.auth

/**
 * The live availability check of the username typed at registration.
 */
sealed class UsernameState {
    data object Idle      : UsernameState()
    data object Checking  : UsernameState()
    data object Available : UsernameState()
    data object Taken     : UsernameState()
    data class Invalid(val message: String) : UsernameState()
}
