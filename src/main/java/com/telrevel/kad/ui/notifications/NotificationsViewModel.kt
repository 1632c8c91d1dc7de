package com.telrevel.kad.ui.notifications

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telrevel.kad.data.model.Notification
import com.telrevel.kad.data.repository.NotificationsRepository
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class NotificationsViewModel(app: Application) : AndroidViewModel(app) {

    private val repository = NotificationsRepository()
    private val sessionManager = SessionManager(app)

    private val _notifications = MutableLiveData<Resource<List<Notification>>>()
    val notifications: LiveData<Resource<List<Notification>>> = _notifications

    private val allItems = mutableListOf<Notification>()
    private var currentPage = 1
    var hasMore = true
        private set
    private var loadJob: Job? = null

    /** Emits a non-null message when a pagination load error occurs; reset with [clearLoadError]. */
    private val _loadError = MutableLiveData<String?>()
    val loadError: LiveData<String?> = _loadError

    val unreadCount: Int
        get() = (_notifications.value as? Resource.Success)?.data?.count { it.isRead == 0 } ?: 0

    /**
     * Fetches the next page of notifications. Pass refresh=true to start from page 1.
     *
     * Errors are routed as follows:
     *  - Initial-load errors (no cached notifications) always surface to the full error screen.
     *  - Subsequent-page errors preserve the cached list and put the error on a separate
     *    [loadError] channel so the UI can report it without destroying the displayed data.
     */
    fun load(refresh: Boolean = true) {
        // A page load with no pages left, or while a request is in flight, does nothing; a
        // refresh always goes ahead, drops the request in flight and resets paging.
        if (!refresh && (!hasMore || loadJob?.isActive == true)) return
        if (sessionManager.token == null) {
            _notifications.value = Resource.Error("Session expired.")
            return
        }
        if (refresh) {
            // Reset before launching so the request below asks for page 1 and the results replace
            // the old list.
            loadJob?.cancel()
            currentPage = 1; hasMore = true; allItems.clear()
            _notifications.value = Resource.Loading
        }
        loadJob = viewModelScope.launch {
            // A request dropped by a refresh ends here rather than touching the new list.
            when (val result = repository.getNotifications(currentPage).also { ensureActive() }) {
                is Resource.Success -> {
                    val page = result.data
                    // A page shorter than 20 ends paging. A full page leaves hasMore true, so the
                    // next call may fetch an empty page.
                    if (page.size < PAGE_SIZE) hasMore = false
                    // The page advances only on success, so retrying after an error requests the
                    // same page.
                    allItems.addAll(page); currentPage++
                    _notifications.value = Resource.Success(allItems.toList())
                }
                is Resource.Error -> when {
                    // With nothing cached, including right after a refresh, the error replaces the
                    // list.
                    allItems.isEmpty() -> _notifications.value = result
                    else -> {
                        _notifications.value = Resource.Success(allItems.toList())
                        _loadError.value = result.message
                    }
                }
                else -> {}
            }
        }
    }

    fun clearLoadError() { _loadError.value = null }

    fun markAllRead() {
        if (sessionManager.token == null) return
        // Nothing happens unless a loaded list is showing.
        val current = (_notifications.value as? Resource.Success)?.data ?: return
        val updated = current.map { it.copy(isRead = 1) }
        // The cache is replaced too, so the next page appends after the read copies.
        allItems.clear(); allItems.addAll(updated)
        _notifications.value = Resource.Success(updated)
        // The list is updated before this call, and the call's result never changes it.
        viewModelScope.launch { repository.markAllRead() }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
