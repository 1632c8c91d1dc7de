/*
 * Drives one direct-message chat screen by calling the remote API through RetrofitClient and
 * publishing the results as LiveData for the UI to observe. loadConversation must succeed in
 * setting the private conversationId before any send or number action does anything, because each
 * of those returns early while the id is negative. Sends and actions append the returned message
 * to the local list and bump the local counters. Each full load replaces both the list and the
 * counters with the server's values. Image sends run compress, upload, then send, with uploadState
 * marking the busy span.
 */
package com.telrevel.kad.ui.dm

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.telrevel.kad.data.api.DmActionResponse
import com.telrevel.kad.data.api.DmMessage
import com.telrevel.kad.data.api.RequestNumberRequest
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.api.SendMessageRequest
import com.telrevel.kad.data.api.ShareNumberRequest
import com.telrevel.kad.data.api.StartConversationRequest
import com.telrevel.kad.utils.Resource

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * ViewModel for a single DM conversation view.
 *
 * Responsibilities:
 *  - Start or resume a conversation
 *  - Load a page of messages
 *  - Send text / image messages (tracking limits from server responses)
 *  - Request / share phone numbers
 */
class DmChatViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        private const val TAG = "DmChatViewModel"
    }

    // ── UI state ──────────────────────────────────────────────────────────
    private val _messages = MutableLiveData<List<DmMessage>>(emptyList())
    /**
     * A load replaces the whole list, while sends and actions append through appendMessage, which
     * always posts a fresh list instance.
     */
    val messages: LiveData<List<DmMessage>> = _messages

    /**
     * Holds per-conversation counts and limits; local increments after sends are interim and are
     * overwritten by the next successful load.
     */
    private val _limits = MutableLiveData(DmLimits())
    val limits: LiveData<DmLimits> = _limits

    /**
     * In the code shown, only Resource.Error values are ever posted here, each carrying
     * user-facing error text.
     */
    private val _state = MutableLiveData<Resource<String>>()
    val state: LiveData<Resource<String>> = _state

    /**
     * True from the moment an image send starts until it finishes along any path, including every
     * failure path.
     */
    private val _uploadState = MutableLiveData(false)
    val uploadState: LiveData<Boolean> = _uploadState

    // ── Chat state ────────────────────────────────────────────────────────
    private var conversationId = -1

    // ─────────────────────────────────────────────────────────────────────
    fun loadConversation(conversationId: Int = -1, withId: Int = -1, page: Int = 1) {
        // Runs on viewModelScope, so a pending load is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                // A positive conversationId takes priority over withId, and both must be positive
                // to be used; for example, loadConversation(0, 5) resolves through
                // startConversation, while loadConversation(0, 0) posts an error without any
                // network call.
                val targetConversationId = if (conversationId > 0) {
                    // Already have conversationId — skip startConversation
                    this@DmChatViewModel.conversationId = conversationId
                    Log.d(TAG, "loadConversation: using existing conversationId=$conversationId")
                    conversationId
                } else if (withId > 0) {
                    // Need to resolve conversationId from other user's id
                    val startResp = RetrofitClient.api.startConversation(
                        StartConversationRequest(withId)
                    )
                    val startBody = startResp.body()
                    if (startResp.isSuccessful && startBody?.success == true) {
                        // The id is stored before messages are fetched, so later sends can proceed
                        // even if the fetch below fails.
                        this@DmChatViewModel.conversationId = startBody.conversationId
                        Log.d(TAG, "loadConversation: started/resolved conversationId=${this@DmChatViewModel.conversationId} for withId=$withId")
                        this@DmChatViewModel.conversationId
                    } else {
                        _state.value = Resource.Error(startBody?.error ?: "Could not open conversation.")
                        return@launch
                    }
                } else {
                    _state.value = Resource.Error("Could not open conversation.")
                    return@launch
                }

                // Fetch messages
                val msgResp = RetrofitClient.api.getMessages(targetConversationId, page)
                val msgBody = msgResp.body()
                // Both the HTTP status and the body's success flag must pass; a 2xx response with
                // success false or missing still counts as a failure.
                if (msgResp.isSuccessful && msgBody?.success == true) {
                    Log.d(TAG, "loadConversation: fetched messageCount=${msgBody.messages?.size ?: 0} for conversationId=$targetConversationId")
                    // The list is replaced rather than appended, so requesting page 2 shows only
                    // page 2's messages; a null list from the server becomes empty.
                    _messages.value = msgBody.messages ?: emptyList()
                    // Server counts overwrite any local increments made by earlier sends or
                    // requests.
                    _limits.value = DmLimits(
                        myMessageCount   = msgBody.myMessageCount,
                        myRequestCount   = msgBody.myRequestCount,
                        partnerRequestCount = msgBody.partnerRequestCount,
                        hasSharedNumber  = msgBody.hasSharedNumber,
                        messageLimit     = msgBody.messageLimit,
                        requestLimit     = msgBody.requestLimit
                    )
                } else {
                    Log.d(TAG, "loadConversation: failed for conversationId=$targetConversationId, error=${msgBody?.error}")
                    _state.value = Resource.Error(msgBody?.error ?: "Failed to load messages.")
                }
            } catch (e: Exception) {
                Log.d(TAG, "loadConversation: exception=${e.message}")
                // Network or parsing exceptions end up in state instead of propagating, and
                // messages and limits keep their previous values.
                _state.value = Resource.Error(e.message ?: "Something went wrong.")
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    fun sendMessage(content: String) {
        // Calls are silently ignored until a load has stored an id; an id of 0 from the server
        // would still pass this check.
        if (conversationId < 0) return
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.sendDm(
                    SendMessageRequest(conversationId, content, "text")
                )
                handleDmResponse(resp.isSuccessful, resp.body()?.success, resp.body()?.message, resp.body()?.error)
            } catch (e: Exception) {
                _state.value = Resource.Error(e.message ?: "Send failed.")
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    fun sendImageMessage(uri: Uri) {
        if (conversationId < 0) return
        // Set before the coroutine starts, so observers see the busy flag immediately.
        _uploadState.value = true
        viewModelScope.launch {
            try {
                // If the image cannot be read or encoded, this returns null instead of throwing.
                val file = compressImageToFile(getApplication(), uri)
                if (file == null) {
                    _state.value = Resource.Error("Could not process image.")
                    _uploadState.value = false
                    return@launch
                }
                val part = MultipartBody.Part.createFormData(
                    "image",
                    file.name,
                    file.asRequestBody("image/*".toMediaType())
                )
                // The compressed copy is only needed for the upload.
                val uploadResp = try { RetrofitClient.api.uploadImage(part) } finally { file.delete() }
                // The full-size URL is preferred, with the thumbnail as fallback; url stays null
                // if the HTTP call failed, the success flag was not true, or the server returned
                // neither URL.
                val url = if (uploadResp.isSuccessful && uploadResp.body()?.success == true)
                    uploadResp.body()?.full ?: uploadResp.body()?.thumb
                else null

                if (url == null) {
                    _state.value = Resource.Error("Image upload failed.")
                    _uploadState.value = false
                    return@launch
                }

                // The image message's content is the uploaded URL, sent with type "image".
                val sendResp = RetrofitClient.api.sendDm(
                    SendMessageRequest(conversationId, url, "image")
                )
                // Cleared once the send returns, before the response is handled, so it resets
                // whether the send succeeded or not.
                _uploadState.value = false
                handleDmResponse(sendResp.isSuccessful, sendResp.body()?.success, sendResp.body()?.message, sendResp.body()?.error)
            } catch (e: Exception) {
                _uploadState.value = false
                _state.value = Resource.Error(e.message ?: "Send failed.")
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    fun requestNumber() {
        if (conversationId < 0) return
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.requestNumber(RequestNumberRequest(conversationId))
                // Only the body is examined, so a non-2xx response with no parsed body produces
                // the generic "Action failed." error.
                handleActionResponse(resp.body())
            } catch (e: Exception) {
                _state.value = Resource.Error(e.message ?: "Request failed.")
            }
        }
    }

    fun shareNumber(phone: String) {
        if (conversationId < 0) return
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.shareNumber(ShareNumberRequest(conversationId, phone))
                if (resp.isSuccessful && resp.body()?.success == true) {
                    // The returned message is shown at once, and the reload below then replaces it
                    // with the server's list.
                    resp.body()?.message?.let { appendMessage(it) }
                    val cur = _limits.value ?: DmLimits()
                    _limits.value = cur.copy(hasSharedNumber = true)
                    // This launches a separate load coroutine using the stored id, which refreshes
                    // messages and limits from the server so the optimistic hasSharedNumber update
                    // is temporary.
                    loadConversation(conversationId)
                } else {
                    _state.value = Resource.Error(resp.body()?.error ?: "Failed to share number.")
                }
            } catch (e: Exception) {
                _state.value = Resource.Error(e.message ?: "Request failed.")
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    private fun handleDmResponse(
        httpSuccess: Boolean,
        bodySuccess: Boolean?,
        message: DmMessage?,
        error: String?
    ) {
        // A missing message counts as failure even when both success checks pass, because nothing
        // could be appended.
        if (!httpSuccess || bodySuccess != true || message == null) {
            _state.value = Resource.Error(error ?: "Send failed.")
            return
        }
        appendMessage(message)
        val cur = _limits.value ?: DmLimits()
        // Only "text" and "image" messages count toward myMessageCount; other types are appended
        // without changing any counter.
        when (message.type) {
            "text", "image" -> _limits.value = cur.copy(myMessageCount = cur.myMessageCount + 1)
        }
    }

    private fun handleActionResponse(body: DmActionResponse?) {
        if (body?.success == true) {
            val cur = _limits.value ?: DmLimits()
            // A successful request adds one to myRequestCount (0 becomes 1, 1 becomes 2), so the
            // UI counts it toward the limit until the next load brings the server's count.
            _limits.value = cur.copy(myRequestCount = cur.myRequestCount + 1)
            body.message?.let { appendMessage(it) }
        } else {
            _state.value = Resource.Error(body?.error ?: "Action failed.")
        }
    }

    private fun appendMessage(msg: DmMessage) {
        // Builds a new list instead of mutating the current one, so observers receive a distinct
        // instance; a null value counts as empty.
        val current = _messages.value.orEmpty().toMutableList()
        current.add(msg)
        _messages.value = current
    }

    // ── Image compression ─────────────────────────────────────────────────
    private fun compressImageToFile(context: Context, uri: Uri): File? {
        return try {
            // A provider that yields no stream makes the whole method return null.
            val stream = context.contentResolver.openInputStream(uri) ?: return null
            // The input stream is closed right after decoding; if decoding produces no bitmap, the
            // width access below throws and the catch returns null.
            val bitmap = BitmapFactory.decodeStream(stream).also { stream.close() }
            val max = 800
            // Downscales only when a side exceeds 800 and keeps the aspect ratio; for example,
            // 1600×1200 gives ratio min(0.5, 0.667) = 0.5, so the result is 800×600.
            val scaled = if (bitmap.width > max || bitmap.height > max) {
                val ratio = minOf(max.toFloat() / bitmap.width, max.toFloat() / bitmap.height)
                Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
            } else bitmap
            // The file goes into the app cache with a millisecond timestamp name, and the caller
            // deletes it after upload.
            val file = File(context.cacheDir, "dm_img_${System.currentTimeMillis()}.jpg")
            // Encodes as JPEG at quality 82, and use closes the output stream even if compression
            // throws.
            FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, 82, it) }
            file
        } catch (e: Exception) { null }
    }
}
