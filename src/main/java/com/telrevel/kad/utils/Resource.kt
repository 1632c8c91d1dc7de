package com.telrevel.kad.utils

/**
 * Result of a load: exactly Loading, Success or Error, so `when` over it needs no else branch.
 */
sealed class Resource<out T> {

    /** Where a successful result came from. */
    enum class DataSource { CACHE, NETWORK, UNSPECIFIED }

    object Loading : Resource<Nothing>()

    data class Success<out T>(val data: T, val source: DataSource = DataSource.UNSPECIFIED) : Resource<T>()

    data class Error(val message: String) : Resource<Nothing>()
}
