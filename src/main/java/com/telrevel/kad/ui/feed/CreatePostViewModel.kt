/*
 * Keeps the draft of a new feed post, either up to four image URIs or one processed video, and
 * submits it, reporting progress and the outcome through postState. Adding images clears the video
 * and deletes its files, and choosing a non-null video clears the images, so these methods never
 * leave both selected. submitPost works on files the caller passes in, not on selectedImages: it
 * checks the text and token, uploads each file, collects the returned ids and then asks the
 * repository to create the post. submitVideoPost hands the selected draft's files and metadata to
 * the repository. On success only the matching selection is cleared.
 */
package com.telrevel.kad.ui.feed

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.data.repository.FeedRepository
import com.telrevel.kad.media.ProcessedVideoDraft
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class CreatePostViewModel(app: Application) : AndroidViewModel(app) {

    private companion object {
        /**
         * Both submit paths check this first, against String.length (UTF-16 units), so 701
         * characters fail even when images or a video are attached.
         */
        const val MAX_POST_CHARACTERS = 700
    }

    private val repository = FeedRepository()
    private val api = RetrofitClient.api
    private val sessionManager = SessionManager(app)

    private val _selectedImages           = MutableLiveData<List<Uri>>(emptyList())
    val selectedImages: LiveData<List<Uri>> = _selectedImages

    private val _selectedVideo = MutableLiveData<ProcessedVideoDraft?>(null)
    val selectedVideo: LiveData<ProcessedVideoDraft?> = _selectedVideo

    private val _postState                = MutableLiveData<Resource<Post>>()
    val postState: LiveData<Resource<Post>> = _postState

    fun addImages(uris: List<Uri>) {
        // The video's files are deleted before the value is nulled, because clearSelectedVideo
        // reads them from the current draft.
        clearSelectedVideo(deleteFiles = true)
        val current = _selectedImages.value.orEmpty().toMutableList()
        // Duplicates are not filtered; with 3 selected and 2 added, take(4) keeps the first four,
        // so the last added URI is dropped.
        current.addAll(uris)
        // Max 4 images
        _selectedImages.value = current.take(4)
    }

    fun removeImage(uri: Uri) {
        val current = _selectedImages.value.orEmpty().toMutableList()
        // Only the first equal entry goes; an unknown URI leaves the list as it was.
        current.remove(uri)
        _selectedImages.value = current
    }

    fun setSelectedVideo(draft: ProcessedVideoDraft?) {
        if (draft != null) {
            _selectedImages.value = emptyList()
        }
        // Passing null only clears the draft; unlike clearSelectedVideo it deletes no files.
        _selectedVideo.value = draft
    }

    fun clearSelectedImages() { _selectedImages.value = emptyList() }

    fun clearSelectedVideo(deleteFiles: Boolean = true) {
        if (deleteFiles) {
            // The deletes must run before the value is set to null below, or the draft's files
            // would be lost track of.
            _selectedVideo.value?.compressedFile?.delete()
            _selectedVideo.value?.thumbnailFile?.delete()
        }
        _selectedVideo.value = null
    }

    /**
     * Uploads each image in turn, then creates the post with the returned image ids.
     */
    fun submitPost(
        content: String,
        imageFiles: List<File>
    ) {
        if (content.length > MAX_POST_CHARACTERS) {
            _postState.value = Resource.Error("Posts can be up to $MAX_POST_CHARACTERS characters.")
            return
        }
        // Blank text is allowed when at least one image file is given.
        if (content.isBlank() && imageFiles.isEmpty()) {
            _postState.value = Resource.Error("Write something or add an image.")
            return
        }

        // The token is only checked for presence here and is not passed to the calls below.
        val token = sessionManager.getToken()
        if (token.isNullOrBlank()) {
            _postState.value = Resource.Error("Session expired. Please log in again.")
            return
        }

        viewModelScope.launch {
            // Validation errors above are set synchronously; from here on, states are set inside
            // the coroutine.
            _postState.value = Resource.Loading
            try {
                val imageIds = mutableListOf<Int>()

                for (file in imageFiles) {
                    // A missing or empty file ends the whole submission, and any ids collected so
                    // far are discarded with no post created.
                    if (!file.exists() || file.length() == 0L) {
                        _postState.value = Resource.Error("One of the selected images could not be read.")
                        return@launch
                    }

                    // The type comes from the extension alone: "photo.PNG" gives image/png, while
                    // "heic" or no extension falls back to image/jpeg.
                    val mimeType = when (file.extension.lowercase()) {
                        "png" -> "image/png"
                        "gif" -> "image/gif"
                        "webp" -> "image/webp"
                        else -> "image/jpeg"
                    }

                    val requestBody = file.asRequestBody(mimeType.toMediaTypeOrNull())
                    val imagePart = MultipartBody.Part.createFormData(
                        name = "image",
                        filename = file.name,
                        body = requestBody
                    )

                    val uploadResponse = api.uploadImage(imagePart)

                    if (!uploadResponse.isSuccessful) {
                        // 401 and 403 map to the fixed text "UNAUTHORIZED"; any other code, such
                        // as 500, gives "Image upload failed (500).".
                        _postState.value = if (uploadResponse.code() == 401 || uploadResponse.code() == 403) {
                            Resource.Error("UNAUTHORIZED")
                        } else {
                            Resource.Error("Image upload failed (${uploadResponse.code()}).")
                        }
                        return@launch
                    }

                    val uploadBody = uploadResponse.body()
                    // Both success == true and a non-null id are required; otherwise the server's
                    // error text is shown, or a fallback.
                    if (uploadBody?.success == true && uploadBody.imageId != null) {
                        imageIds += uploadBody.imageId
                    } else {
                        _postState.value = Resource.Error(uploadBody?.error ?: "Failed to upload image.")
                        return@launch
                    }
                }

                // The ids keep the order of imageFiles; with no files this is an empty list and a
                // text-only post.
                _postState.value = repository.createPost(content = content, imageIds = imageIds)
                if (_postState.value is Resource.Success) {
                    // Only the images are cleared; the video selection is left as it is.
                    _selectedImages.value = emptyList()
                }
            } catch (e: Exception) {
                // Catches exceptions from the file checks, the upload call and createPost alike.
                _postState.value = Resource.Error(e.message ?: "Failed to create post.")
            }
        }
    }

    fun submitVideoPost(content: String) {
        if (content.length > MAX_POST_CHARACTERS) {
            _postState.value = Resource.Error("Posts can be up to $MAX_POST_CHARACTERS characters.")
            return
        }

        val video = _selectedVideo.value
        // Because the next check also rejects a null video, non-blank text without a video gets
        // "Select a video first.", so a video is always required here.
        if (content.isBlank() && video == null) {
            _postState.value = Resource.Error("Write something or add a video.")
            return
        }
        if (video == null) {
            _postState.value = Resource.Error("Select a video first.")
            return
        }

        val token = sessionManager.getToken()
        if (token.isNullOrBlank()) {
            _postState.value = Resource.Error("Session expired. Please log in again.")
            return
        }

        viewModelScope.launch {
            _postState.value = Resource.Loading
            // This path has no try/catch, so it relies on the repository to return its result as a
            // Resource.
            _postState.value = repository.createVideoPost(
                content = content,
                videoFile = video.compressedFile,
                thumbnailFile = video.thumbnailFile,
                durationSeconds = video.durationSeconds,
                width = video.width,
                height = video.height,
                fileSizeBytes = video.fileSizeBytes,
                mimeType = video.mimeType
            )
            if (_postState.value is Resource.Success) {
                // The files are deleted only on success; after a failure they stay so the same
                // draft can be submitted again.
                clearSelectedVideo(deleteFiles = true)
            }
        }
    }

    /**
     * Observers must handle null, which is not one of the Resource states.
     */
    fun resetState() { _postState.value = null }
}
