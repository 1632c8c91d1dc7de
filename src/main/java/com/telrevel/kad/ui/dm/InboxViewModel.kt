/*
 * Fetches the conversation list for the inbox and publishes it as a Resource through
 * conversations: Loading first, then Success or Error once the request ends.
 */
package com.telrevel.kad.ui.dm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telrevel.kad.data.api.Conversation
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.utils.Resource
import kotlinx.coroutines.launch

class InboxViewModel : ViewModel() {

    private val _conversations = MutableLiveData<Resource<List<Conversation>>>()
    val conversations: LiveData<Resource<List<Conversation>>> = _conversations

    /** Loads the conversation list; a reply without a list reads as no conversations. */
    fun load() {
        // Loading is set synchronously before the request starts, so observers see it even when
        // the call fails at once.
        _conversations.value = Resource.Loading
        viewModelScope.launch {
            _conversations.value = try {
                val response = RetrofitClient.api.getConversations()
                val body = response.body()
                when {
                    // A reply counts only when its body says success. A missing body, as for an
                    // HTTP error, or success false becomes Error, using the server's error text
                    // when there is one.
                    body?.success == true -> Resource.Success(body.conversations ?: emptyList())
                    else -> Resource.Error(body?.error ?: "Failed to load conversations.")
                }
            } catch (e: Exception) {
                // Thrown network or parsing failures also become Error, so a failed request leaves
                // Error rather than Loading.
                Resource.Error(e.message ?: "Failed to load conversations.")
            }
        }
    }
}
