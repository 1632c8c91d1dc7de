/*
 * Lets the signed-in user change their username, email, password and avatar, then sends the
 * changes as one multipart request. Stored session values fill the form, and a picked image is
 * shrunk to a cached JPEG that waits in newAvatarFile until submit. Done runs local checks, then
 * asks for the current password in a dialog, and only then calls submitUpdate. On success the
 * returned profile is saved to the session, the previous screen gets a "profile_updated" flag, and
 * this screen pops.
 */
package com.telrevel.kad.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.R
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.api.UpdateProfileResponse
import com.telrevel.kad.data.model.Chatter
import com.telrevel.kad.databinding.DialogConfirmPasswordBinding
import com.telrevel.kad.databinding.FragmentEditProfileBinding
import com.telrevel.kad.utils.SessionManager
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class EditProfileFragment : Fragment() {

    private var _binding: FragmentEditProfileBinding? = null
    /**
     * Throws IllegalStateException if read before onCreateView or after onDestroyView, so code
     * that may run after the view is gone checks _binding instead.
     */
    private val binding get() = checkNotNull(_binding)
    private lateinit var sessionManager: SessionManager
    /**
     * Holds the compressed cache file from the last good pick, and stays null if no image was
     * picked; it is read only when the update is submitted.
     */
    private var newAvatarFile: File? = null

    private val pickMedia = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri == null) return@registerForActivityResult
        // An image that cannot be read keeps the earlier choice and preview, and says so.
        newAvatarFile = compressImageToFile(requireContext(), uri)
            ?: run {
                showError("Could not process image.")
                return@registerForActivityResult
            }
        Glide.with(this)
            .load(uri)
            .circleCrop()
            .into(binding.ivAvatar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireContext())

        // ── Pre-fill ──────────────────────────────────────────────────────
        binding.etUsername.setText(sessionManager.username)
        binding.etEmail.setText(sessionManager.email)

        // Relative avatar paths are resolved against the media host
        val raw         = sessionManager.avatarUrl
        // A blank value gives null and Glide shows the stock icon; a full http(s) URL is used as
        // is; anything else, such as "/a.png", is appended to the fixed media host.
        val fullAvatar  = if (raw.isNullOrBlank()) null
        else if (raw.startsWith("http://") || raw.startsWith("https://")) raw
        else "https://media.example$raw"
        Glide.with(this).load(fullAvatar).circleCrop()
            .placeholder(android.R.drawable.ic_menu_myplaces)
            .error(android.R.drawable.ic_menu_myplaces)
            .into(binding.ivAvatar)

        // ── Buttons ───────────────────────────────────────────────────────
        binding.btnBack.setOnClickListener { findNavController().popBackStack() }
        binding.btnChangeAvatar.setOnClickListener { pickMedia.launch("image/*") }
        binding.btnDone.setOnClickListener { validateAndShowConfirmDialog() }
    }

    // ── Validate only what the user typed ─────────────────────────────────────

    private fun validateAndShowConfirmDialog() {
        // Username and email are trimmed, but the password is kept exactly as typed so spaces stay
        // part of it.
        val username    = (binding.etUsername.text?.toString()    ?: "").trim()
        val email       = (binding.etEmail.text?.toString()       ?: "").trim()
        val newPassword = (binding.etNewPassword.text?.toString() ?: "")

        var valid = true

        // Username — only validate if not blank
        if (username.isNotBlank()) {
            when {
                // For example, "ab" (2 chars) or a 31-char name fails here, and no later branch is
                // checked since when stops at the first match.
                username.length < 3 || username.length > 30 -> {
                    binding.tilUsername.error = "Username must be between 3 and 30 characters"
                    valid = false
                }
                username.first() == ' ' || username.last() == ' ' -> {
                    binding.tilUsername.error = "Username cannot start or end with a space"
                    valid = false
                }
                username.contains(Regex("\\s{2,}")) -> {
                    binding.tilUsername.error = "Username cannot have consecutive spaces"
                    valid = false
                }
                // Rejects a name holding any single character from the bracketed set.
                username.contains(Regex("[<>{}\\[\\]\\\\/|;:'\"?=&%$#@!*]")) -> {
                    binding.tilUsername.error = "Username contains invalid characters"
                    valid = false
                }
                else -> binding.tilUsername.error = null
            }
        } else {
            binding.tilUsername.error = null
        }

        // Email — only validate if not blank
        if (email.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.tilEmail.error = "Enter a valid email"
            valid = false
        } else {
            binding.tilEmail.error = null
        }

        // New password — only validate if user typed something
        if (newPassword.isNotBlank() && newPassword.length < 6) {
            binding.tilNewPassword.error = "At least 6 characters"
            valid = false
        } else {
            binding.tilNewPassword.error = null
        }

        // Only stop if validation actually failed
        if (!valid) return

        // ── Show confirm dialog regardless of which fields were filled ────
        val dialogBinding = DialogConfirmPasswordBinding.inflate(layoutInflater)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(dialogBinding.root)
            .setCancelable(true)
            .create()
        // Clears the window background so the dialog layout's own background is the one seen.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        // The current password is required for every update, even when only the avatar changed.
        dialogBinding.btnConfirm.setOnClickListener {
            val current = dialogBinding.etCurrentPassword.text?.toString() ?: ""
            if (current.isBlank()) {
                dialogBinding.tilCurrentPassword.error = "Enter your current password"
                return@setOnClickListener
            }
            dialogBinding.tilCurrentPassword.error = null
            dialog.dismiss()
            // Passes the values captured when Done was pressed, not a fresh read of the fields.
            submitUpdate(username, email, newPassword, current)
        }
        dialog.show()
    }

    // ── API call ──────────────────────────────────────────────────────────────

    private fun submitUpdate(
        username: String,
        email: String,
        newPassword: String,
        currentPassword: String
    ) {
        // Disabling Done while the request runs keeps a second tap from starting a parallel
        // update.
        binding.progressBar.visibility = View.VISIBLE
        binding.btnDone.isEnabled      = false

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val tp = "text/plain".toMediaType()

                val reqCurrentPass = currentPassword.toRequestBody(tp)
                // Username is always sent, even when empty, unlike email and new password, which
                // are left out when blank.
                val reqUsername    = username.toRequestBody(tp)

                // Only send email if not blank
                val reqEmail: RequestBody? = if (email.isNotBlank()) email.toRequestBody(tp) else null

                // Only send newPassword if user typed one
                val reqNewPass: RequestBody? = if (newPassword.isNotBlank()) newPassword.toRequestBody(tp) else null

                // The cache file may have been cleared since it was picked, so a missing file
                // means no avatar part.
                val avatarPart = newAvatarFile
                    ?.takeIf { it.exists() }
                    ?.let { MultipartBody.Part.createFormData("avatar", it.name, it.asRequestBody("image/*".toMediaType())) }

                val response: Response<UpdateProfileResponse> =
                    RetrofitClient.api.updateProfile(
                        reqUsername,
                        reqEmail,
                        reqNewPass,
                        reqCurrentPass,
                        avatarPart
                    )

                // The request suspends, and the view may be destroyed meanwhile; returning here
                // keeps binding from throwing.
                if (_binding == null) return@launch
                binding.progressBar.visibility = View.GONE
                binding.btnDone.isEnabled      = true

                // Both an HTTP 2xx and success == true are needed. On a non-2xx reply Retrofit's
                // body() is null, so the generic failure text is shown.
                if (response.isSuccessful && response.body()?.success == true) {
                    // The email kept is the one just sent, or the session's when none was.
                    response.body()?.chatter?.let { c ->
                        sessionManager.saveChatter(
                            Chatter(
                                c.id,
                                c.username,
                                null,
                                email.ifBlank { sessionManager.email },
                                c.bio,
                                c.avatar
                            )
                        )
                    }
                    Snackbar.make(binding.root, "Profile updated successfully", Snackbar.LENGTH_SHORT)
                        .setBackgroundTint(requireContext().getColor(R.color.color_bg_dark))
                        .setTextColor(requireContext().getColor(R.color.white))
                        .show()

                    // The flag is set on the previous entry before popping so that screen can read
                    // it from its SavedStateHandle and refresh.
                    findNavController().previousBackStackEntry
                        ?.savedStateHandle
                        ?.set("profile_updated", true)
                    findNavController().popBackStack()

                } else {
                    showError(normalizeProfileError(response.body()?.error))
                }

            } catch (e: SocketTimeoutException) {
                // Each catch restores the button and spinner itself, since the success path's
                // reset was skipped by the exception.
                if (_binding == null) return@launch
                binding.progressBar.visibility = View.GONE
                binding.btnDone.isEnabled      = true
                showError("Request timed out. Check your connection.")
            } catch (e: UnknownHostException) {
                if (_binding == null) return@launch
                binding.progressBar.visibility = View.GONE
                binding.btnDone.isEnabled      = true
                showError("No internet connection.")
            } catch (e: Exception) {
                if (_binding == null) return@launch
                binding.progressBar.visibility = View.GONE
                binding.btnDone.isEnabled      = true
                // Any other failure shows the exception's own message, falling back to a generic
                // text when there is none.
                showError(e.message ?: "Something went wrong.")
            }
        }
    }

    private fun showError(message: String) {
        // Becomes a no-op once the view is gone, so late callbacks cannot crash.
        val b = _binding ?: return
        Snackbar.make(b.root, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(requireContext().getColor(R.color.color_error))
            .setTextColor(requireContext().getColor(R.color.white))
            .show()
    }

    /**
     * Maps server error text to shorter messages, e.g. "Current password is invalid" lowercases to
     * contain both "current password" and "invalid" and becomes "Wrong password"; unmatched text
     * is returned trimmed.
     */
    private fun normalizeProfileError(raw: String?): String {
        if (raw.isNullOrBlank()) return "Update failed. Please try again."
        val trimmed = raw.trim()
        val lower = trimmed.lowercase()
        // This check is case-sensitive, unlike the password checks, which use the lowercased copy.
        if (trimmed.contains("Username must be")) return "Username must be between 3 and 30 characters"
        if (lower.contains("wrong password"))    return "Wrong password"
        if (lower.contains("incorrect password")) return "Wrong password"
        if (lower.contains("current password") && lower.contains("incorrect")) return "Wrong password"
        if (lower.contains("current password") && lower.contains("invalid"))   return "Wrong password"
        return trimmed
    }

    private fun compressImageToFile(context: Context, uri: Uri): File? {
        return try {
            // A null stream returns null, which the picker callback reports as an unreadable
            // image.
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            // decodeStream returns null for data it cannot decode; the width read below then
            // throws and the catch turns it into null.
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
            val maxDim  = 800
            // Scales so the longer side is 800 and the aspect ratio is kept, e.g. 1600x1200 gives
            // ratio min(0.5, 0.667) = 0.5 and 800x600; a 400x300 image is not scaled.
            val scaled  = if (bitmap.width > maxDim || bitmap.height > maxDim) {
                val ratio = minOf(maxDim.toFloat() / bitmap.width, maxDim.toFloat() / bitmap.height)
                Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
            } else bitmap
            // The timestamp gives each pick its own file name in the app cache directory.
            val file = File(context.cacheDir, "avatar_edit_${System.currentTimeMillis()}.jpg")
            // Writes JPEG at quality 85; use closes the output stream even if compress throws.
            file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }
            file
        } catch (e: Exception) { null }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held; coroutine and showError checks rely
        // on this null.
        _binding = null
    }
}
