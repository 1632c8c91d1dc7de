/*
 * Runs the compose-post screen: text with debounced @mention search, plus either picked images or
 * one processed video. The view model holds the selections and the post state; this fragment shows
 * them through observers, and for images it copies each picked Uri into a cache file before
 * handing the files to submitPost. A picked video first goes through VideoDraftProcessor inside
 * videoJob, and only a successful draft reaches the view model. While that job runs, both posting
 * and the rendering of the view model's video are held back. A successful post sets refresh_feed
 * on the previous back-stack entry and pops this screen.
 */
package com.telrevel.kad.ui.feed

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.R
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.databinding.FragmentCreatePostBinding
import com.telrevel.kad.media.ProcessedVideoDraft
import com.telrevel.kad.media.VideoDraftProcessor
import com.telrevel.kad.ui.post.MentionSuggestionAdapter
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.extractMentionQuery
import com.telrevel.kad.utils.insertMention
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Writes a new post: text (with @mention suggestions) and either up to four images or one video.
 * On success the feed below is told to refresh and the screen closes.
 */
class CreatePostFragment : Fragment() {

    private companion object {
        /**
         * Used by updateCharCount for the remaining count and its colour.
         */
        const val MAX_POST_CHARACTERS = 700
        /**
         * Passed to the photo picker as its selection limit, and shown in the helper text.
         */
        const val MAX_IMAGES = 4
    }

    private var _binding: FragmentCreatePostBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Code that may run after the view is gone
     * checks _binding instead.
     */
    private val binding get() = checkNotNull(_binding)
    private val viewModel: CreatePostViewModel by viewModels()

    private lateinit var imageAdapter: ImagePreviewAdapter
    private lateinit var mentionAdapter: MentionSuggestionAdapter
    /**
     * The pending debounced mention search. It is replaced on each text change and cancelled in
     * onDestroyView.
     */
    private var mentionJob: Job? = null
    /**
     * Non-null while a picked video is being processed. While it is active, submit refuses to post
     * and the selectedVideo observer skips rendering.
     */
    private var videoJob: Job? = null

    /**
     * An empty result, when the picker is dismissed, leaves the current selection as it is.
     */
    private val pickImages = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(MAX_IMAGES)
    ) { uris -> if (uris.isNotEmpty()) viewModel.addImages(uris) }

    /**
     * A null Uri means the picker was dismissed, so the current video stays.
     */
    private val pickVideo = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) prepareVideo(uri) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCreatePostBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The remove callback only tells the view model. The shortened list comes back through
        // selectedImages, which resubmits it to the adapter.
        imageAdapter = ImagePreviewAdapter { uri -> viewModel.removeImage(uri) }
        binding.rvImagePreview.adapter = imageAdapter
        setupMentionSuggestions()

        binding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                updateCharCount(text.length)
                // selectionEnd is -1 when the field has no selection, so it is clamped to 0 before
                // the query is taken.
                val query = extractMentionQuery(text, binding.etContent.selectionEnd.coerceAtLeast(0))
                // Only a query left unchanged for 300 ms reaches the network.
                mentionJob?.cancel()
                if (query != null) {
                    // Launched on the view lifecycle scope so the wait and the search end together
                    // with the view.
                    mentionJob = viewLifecycleOwner.lifecycleScope.launch {
                        delay(300)
                        searchMentions(query)
                    }
                } else {
                    // Leaving a mention hides the list at once, without waiting for the delay.
                    hideMentionSuggestions()
                }
            }
        })
        // Sets the counter for text already in the field, because the watcher fires only on later
        // changes.
        updateCharCount(binding.etContent.length())

        binding.btnCancel.setOnClickListener { findNavController().popBackStack() }
        binding.btnAddImage.setOnClickListener {
            pickImages.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        binding.btnAddVideo.setOnClickListener {
            pickVideo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
        }
        binding.btnMention.setOnClickListener { startMention() }
        binding.btnRemoveVideo.setOnClickListener { viewModel.clearSelectedVideo() }
        // Every post button in the layout calls the same submit.
        listOf(binding.btnPost, binding.btnPostCardTop, binding.btnPostFloating, binding.btnPostInline)
            .forEach { it.setOnClickListener { submit() } }

        viewModel.selectedImages.observe(viewLifecycleOwner) { images ->
            imageAdapter.submitList(images)
            binding.rvImagePreview.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
            updateHelper()
        }
        viewModel.selectedVideo.observe(viewLifecycleOwner) { draft ->
            if (videoJob?.isActive != true) renderVideo(draft)
            updateHelper()
        }
        viewModel.postState.observe(viewLifecycleOwner) { state ->
            setPosting(state is Resource.Loading)
            when (state) {
                is Resource.Success -> {
                    // Reset before navigating, so this Success is acted on only once.
                    viewModel.resetState()
                    // The previous screen reads the refresh_feed key from its saved-state handle.
                    // Nothing is set when there is no previous entry.
                    findNavController().previousBackStackEntry?.savedStateHandle?.set("refresh_feed", true)
                    findNavController().popBackStack()
                }
                is Resource.Error -> {
                    // Reset so the message is not shown again when the view is recreated.
                    viewModel.resetState()
                    showError(state.message)
                }
                else -> Unit
            }
        }
    }

    // ── Posting ───────────────────────────────────────────────────────────

    private fun submit() {
        // Not while a post is on its way or the picked video is still being prepared.
        if (binding.progressBar.visibility == View.VISIBLE || videoJob?.isActive == true) return
        val content = binding.etContent.text.toString().trim()
        // A selected video takes precedence, and that post ignores any images in the selection.
        if (viewModel.selectedVideo.value != null) {
            viewModel.submitVideoPost(content)
            return
        }
        val images = viewModel.selectedImages.value.orEmpty()
        if (images.isEmpty()) {
            // A text-only post goes straight to the view model with no files.
            viewModel.submitPost(content, emptyList())
            return
        }
        // The picked images are copied into the cache first; the view model uploads files.
        val context = requireContext().applicationContext
        // The spinner is set by hand because postState is not Loading yet. It also makes a second
        // tap on submit return early.
        setPosting(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val files = withContext(Dispatchers.IO) {
                images.map { uri ->
                    val type = context.contentResolver.getType(uri)
                    // An unknown or missing MIME type falls back to a .jpg name.
                    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: "jpg"
                    // Each copy is a new file in the app cache directory, named with a
                    // System.nanoTime stamp.
                    val file = File(context.cacheDir, "post_image_${System.nanoTime()}.$extension")
                    // A file that could not be copied is left missing; the view model reports it.
                    try {
                        // openInputStream can return null. In that case nothing is written and the
                        // file is never created.
                        context.contentResolver.openInputStream(uri)?.use { input ->
                            file.outputStream().use { input.copyTo(it) }
                        }
                    } catch (e: Exception) {
                        file.delete()
                    }
                    // The result holds one File per picked Uri, in picker order, whether or not
                    // its copy worked.
                    file
                }
            }
            // Cleared just before submitPost. From here on, the spinner follows postState.
            setPosting(false)
            viewModel.submitPost(content, files)
        }
    }

    private fun setPosting(posting: Boolean) {
        // Returns quietly when there is no view.
        val b = _binding ?: return
        b.progressBar.visibility = if (posting) View.VISIBLE else View.GONE
        listOf(b.btnPost, b.btnPostFloating, b.btnPostInline, b.btnAddImage, b.btnAddVideo)
            .forEach { it.isEnabled = !posting }
    }

    private fun updateCharCount(length: Int) {
        // For example, 705 characters give -5 remaining in the error colour, and 700 give 0 in the
        // normal colour.
        val remaining = MAX_POST_CHARACTERS - length
        binding.tvCharCount.text = "$remaining characters remaining"
        binding.tvCharCount.setTextColor(requireContext().getColor(
            if (remaining < 0) R.color.color_error else R.color.color_text_secondary
        ))
    }

    private fun updateHelper() {
        val imageCount = viewModel.selectedImages.value.orEmpty().size
        // A video is described before images, in the same order submit checks them.
        binding.tvHelper.text = when {
            viewModel.selectedVideo.value != null -> "1 video attached."
            imageCount > 0 -> "$imageCount of $MAX_IMAGES images."
            else -> "Add up to $MAX_IMAGES images or one video."
        }
    }

    private fun showError(message: String) {
        val b = _binding ?: return
        Snackbar.make(b.root, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(requireContext().getColor(R.color.color_error))
            .setTextColor(requireContext().getColor(R.color.white))
            .show()
    }

    // ── Video ─────────────────────────────────────────────────────────────

    private fun prepareVideo(uri: Uri) {
        val context = requireContext().applicationContext
        // A new pick cancels any processing still running. The preview switches to a spinner, with
        // the duration and play badge hidden until a result arrives.
        videoJob?.cancel()
        binding.layoutVideoPreview.visibility = View.VISIBLE
        binding.ivVideoPreview.setImageDrawable(null)
        binding.progressVideoProcessing.visibility = View.VISIBLE
        binding.cardVideoPlayBadge.visibility = View.GONE
        binding.tvVideoDuration.visibility = View.GONE
        binding.tvVideoStatus.text = "Preparing video…"
        videoJob = viewLifecycleOwner.lifecycleScope.launch {
            val draft = try {
                // Processing runs on the IO dispatcher. Cancellation is rethrown so a replaced or
                // destroyed job stops instead of reporting an unreadable video.
                withContext(Dispatchers.IO) { VideoDraftProcessor.process(context, uri) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            // Cleared before setSelectedVideo, because this job is still active here. Otherwise
            // the selectedVideo observer would skip rendering the new draft.
            videoJob = null
            if (draft != null) {
                viewModel.setSelectedVideo(draft)
            } else {
                // On failure the preview goes back to the previously selected video, or hides when
                // there was none.
                renderVideo(viewModel.selectedVideo.value)
                showError("This video could not be read.")
            }
        }
    }

    private fun renderVideo(draft: ProcessedVideoDraft?) {
        binding.progressVideoProcessing.visibility = View.GONE
        if (draft == null) {
            binding.layoutVideoPreview.visibility = View.GONE
            binding.ivVideoPreview.setImageDrawable(null)
            return
        }
        binding.layoutVideoPreview.visibility = View.VISIBLE
        binding.cardVideoPlayBadge.visibility = View.VISIBLE
        binding.tvVideoDuration.visibility = View.VISIBLE
        // For example, 125 seconds show as 2:05.
        binding.tvVideoDuration.text = "%d:%02d".format(draft.durationSeconds / 60, draft.durationSeconds % 60)
        binding.tvVideoStatus.text =
            "Ready · ${Formatter.formatShortFileSize(requireContext(), draft.fileSizeBytes)}"
        // Loaded with this fragment, so Glide ties the request to the fragment's lifecycle.
        Glide.with(this).load(draft.previewUri).centerCrop().into(binding.ivVideoPreview)
    }

    // ── Mentions ──────────────────────────────────────────────────────────

    private fun setupMentionSuggestions() {
        mentionAdapter = MentionSuggestionAdapter { chatter ->
            val cursor = binding.etContent.selectionEnd.coerceAtLeast(0)
            // insertMention gets the caret, id and username, and returns where the caret should go
            // after the inserted mention.
            val newCursor = insertMention(binding.etContent.text, cursor, chatter.id, chatter.username)
            binding.etContent.setSelection(newCursor)
            hideMentionSuggestions()
        }
        binding.rvMentionSuggestions.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mentionAdapter
        }
    }

    /** Types an "@" at the caret, starting a new word if needed, so the suggestions follow. */
    private fun startMention() {
        val editable = binding.etContent.text
        val cursor = binding.etContent.selectionEnd.coerceAtLeast(0)
        // For example, a caret right after "hi" inserts " @", while a caret after a space or at
        // the start inserts "@". Either way the mention starts its own word.
        val prefix = if (cursor > 0 && !editable[cursor - 1].isWhitespace()) " @" else "@"
        // Editing the Editable fires the text watcher just as typing would.
        editable.insert(cursor, prefix)
        binding.etContent.setSelection(cursor + prefix.length)
        binding.etContent.requestFocus()
    }

    // Runs inside the debounce job, so cancelling that job also stops the request.
    private suspend fun searchMentions(query: String) = coroutineScope {
        // coroutineScope waits for this child, so the debounce job stays active until the search
        // has finished.
        launch {
            try {
                val response = RetrofitClient.api.searchChatters(query)
                // The view may be gone by the time the reply arrives.
                if (_binding == null) return@launch
                // A missing body or missing list counts as no results.
                val results = response.body()?.chatters.orEmpty()
                if (results.isEmpty()) { hideMentionSuggestions(); return@launch }
                mentionAdapter.submitList(results)
                binding.cardMentionSuggestions.visibility = View.VISIBLE
            } catch (e: CancellationException) {
                // Cancellation, from a newer keystroke or the view ending, must propagate rather
                // than hide the list.
                throw e
            } catch (e: Exception) {
                // Any other failure just hides the suggestions, with no message.
                hideMentionSuggestions()
            }
        }
    }

    private fun hideMentionSuggestions() {
        // Called from the search coroutine, which may outlive the binding.
        if (_binding == null) return
        binding.cardMentionSuggestions.visibility = View.GONE
        mentionAdapter.submitList(emptyList())
    }

    override fun onDestroyView() {
        // Stops a pending search before the binding is cleared.
        mentionJob?.cancel()
        super.onDestroyView()
        _binding = null
    }
}
