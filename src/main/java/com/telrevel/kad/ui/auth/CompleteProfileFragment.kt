/*
 * Runs the second registration screen, which collects gender, birth year and an avatar. It
 * validates them when the complete button is pressed, stores them on the activity-scoped
 * registration view model and calls completeRegistration. A picked image is copied into a cache
 * file, and both its Uri and that file are kept on the view model. The registration state flow is
 * collected while the view is started: it drives the progress bar, the button and the inline error
 * banner. On success it syncs the messaging token and replaces the task with MainActivity.
 */
package com.telrevel.kad.ui.auth

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.R
import com.telrevel.kad.databinding.BottomSheetOptionPickerBinding
import com.telrevel.kad.databinding.BottomSheetYearPickerBinding
import com.telrevel.kad.databinding.FragmentCompleteProfileBinding
import com.telrevel.kad.service.FcmTokenRegistrar
import com.telrevel.kad.ui.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * CompleteProfileFragment
 *
 * Second registration step.
 * Collects gender, year of birth and a required avatar, then calls
 * SharedRegistrationViewModel.completeRegistration().
 */
class CompleteProfileFragment : Fragment() {

    /**
     * Backing field for the view binding. It is set in onCreateView and nulled in onDestroyView,
     * so it is non-null only while the view exists.
     */
    private var _binding: FragmentCompleteProfileBinding? = null
    /**
     * Throws if read outside the view's lifetime. Callbacks that touch it must therefore only run
     * while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so this fragment shares one instance with the earlier step. Step 1
     * data and the chosen avatar survive moving between the two fragments.
     */
    private val regViewModel: SharedRegistrationViewModel by activityViewModels()

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment reaches STARTED. A null Uri means the user cancelled, and the previous avatar is
     * kept.
     */
    private val pickMedia = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            regViewModel.avatarUri = uri
            // May be null if copying fails. The Uri is still stored, but the completion check then
            // refuses to continue until a copy succeeds.
            regViewModel.avatarFile = copyImageToFile(uri)
            renderAvatar(uri)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCompleteProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Safety: must have step 1 data before we allow completion
        if (!regViewModel.hasStep1Data()) {
            // The return below skips all listener and collector setup, because this view is being
            // popped anyway.
            showError("Please complete step 1 first.")
            parentFragmentManager.popBackStack()
            return
        }
        // Runs once per view creation, before the state collector below is started.
        regViewModel.resetState()

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // For current year Y this yields Y−18 down to 1950 inclusive as strings, newest first.
        // That matches the range accepted on submit. If Y−18 were below 1950 the list would be
        // empty.
        val years = (currentYear - 18 downTo 1950).map { it.toString() }

        // Gender dropdown
        binding.acGender.keyListener = null
        // Together with the null key listener this keeps the keyboard from opening. The field only
        // changes through the bottom sheet or the restored value.
        binding.acGender.inputType = android.text.InputType.TYPE_NULL
        setupLegalText()
        // Restores an earlier choice from the view model. The false argument suppresses the
        // dropdown's filter popup, and unknown values leave the field empty.
        when (regViewModel.gender) {
            "male" -> binding.acGender.setText("Male", false)
            "female" -> binding.acGender.setText("Female", false)
            "other" -> binding.acGender.setText("Other", false)
            else -> {}
        }
        // Restoring happens before the text watchers below are attached, so it does not trigger
        // their clearing logic.
        regViewModel.yearOfBirth?.let { binding.acYearOfBirth.setText(it.toString()) }
        renderAvatar(regViewModel.avatarUri)

        // Any edit clears both this field's error and the inline banner, so stale messages
        // disappear once the user reacts.
        binding.acYearOfBirth.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                binding.tilYearOfBirth.error = null
                clearInlineError()
            }
        })

        binding.acGender.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                binding.tilGender.error = null
                clearInlineError()
            }
        })

        // Tapping the field and tapping its end icon open the same sheet, since typing is
        // disabled.
        binding.acGender.setOnClickListener {
            showGenderBottomSheet()
        }
        binding.tilGender.setEndIconOnClickListener {
            showGenderBottomSheet()
        }

        binding.acYearOfBirth.setOnClickListener {
            showYearBottomSheet(years)
        }
        binding.tilYearOfBirth.setEndIconOnClickListener {
            showYearBottomSheet(years)
        }

        // The avatar button and the avatar image both launch the system photo picker, limited to
        // images.
        binding.btnPickAvatar.setOnClickListener {
            clearInlineError()
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        binding.ivAvatar.setOnClickListener {
            clearInlineError()
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        binding.btnComplete.setOnClickListener {
            clearInlineError()
            // Normalises the displayed label. For example, " Female " becomes "female". Any text
            // that is not one of the three options maps to null and is rejected.
            val gender = when (binding.acGender.text?.toString().orEmpty().trim().lowercase(Locale.ROOT)) {
                "male" -> "male"
                "female" -> "female"
                "other" -> "other"
                else -> null
            }
            if (gender == null) {
                binding.tilGender.error = "Select your gender"
                return@setOnClickListener
            }
            binding.tilGender.error = null

            // Blank or non-numeric text gives null. The upper bound is recomputed at click time,
            // so "1949" or a year less than 18 years back fails.
            val year = binding.acYearOfBirth.text?.toString()?.trim()?.toIntOrNull()
            val maxYearAllowed = Calendar.getInstance().get(Calendar.YEAR) - 18
            if (year == null || year !in 1950..maxYearAllowed) {
                binding.tilYearOfBirth.error = "Select your birth year"
                return@setOnClickListener
            }
            binding.tilYearOfBirth.error = null

            // Requires the Uri, the copied file and that file still being on disk. Cached files
            // can be removed by the system between picking and submitting.
            if (regViewModel.avatarUri == null || regViewModel.avatarFile == null || !regViewModel.avatarFile!!.exists()) {
                // Show clear UX feedback so users know why they cannot continue.
                showAvatarRequiredMessage()
                return@setOnClickListener
            }

            // Values reach the shared view model only after every check has passed.
            regViewModel.gender = gender
            regViewModel.yearOfBirth = year
            regViewModel.completeRegistration()
        }

        // Tied to the view lifecycle, so collection stops when the view is destroyed. It also
        // pauses below STARTED and restarts from the latest state when the fragment is shown
        // again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                regViewModel.state.collect { state ->
                    when (state) {
                        is RegistrationState.Loading -> {
                            clearInlineError()
                            binding.progressBar.visibility = View.VISIBLE
                            // Disabling the button while loading prevents a second submission of
                            // the same registration.
                            binding.btnComplete.isEnabled = false
                        }
                        is RegistrationState.Success -> {
                            clearInlineError()
                            binding.progressBar.visibility = View.GONE
                            // The button is not re-enabled here, because goToMain finishes this
                            // activity.
                            FcmTokenRegistrar.syncCurrentToken(requireContext())
                            goToMain()
                        }
                        is RegistrationState.Error -> {
                            binding.progressBar.visibility = View.GONE
                            binding.btnComplete.isEnabled = true
                            // The raw message is passed through mapFriendlyError inside showError
                            // before display.
                            showError(state.message)
                        }
                        RegistrationState.Idle -> {
                            clearInlineError()
                            binding.progressBar.visibility = View.GONE
                            binding.btnComplete.isEnabled = true
                        }
                    }
                }
            }
        }
    }

    private fun showGenderBottomSheet() {
        clearInlineError()
        // A fresh sheet is built on each call. The dialog is captured by the adapter callback so
        // that a selection can dismiss it.
        val sheetBinding = BottomSheetOptionPickerBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(sheetBinding.root)

        val options = listOf("Male", "Female", "Other")
        sheetBinding.tvSheetTitle.text = "Select your gender"
        sheetBinding.tvSheetSubtitle.text = "Choose the option that matches your profile."
        sheetBinding.rvOptions.layoutManager = LinearLayoutManager(requireContext())
        sheetBinding.rvOptions.adapter = OptionPickerAdapter(options) { option ->
            binding.acGender.setText(option, false)
            // The text watcher also clears this error. Setting it here keeps the field clean even
            // if the text did not change.
            binding.tilGender.error = null
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showYearBottomSheet(years: List<String>) {
        clearInlineError()
        val sheetBinding = BottomSheetYearPickerBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(sheetBinding.root)

        sheetBinding.rvYears.layoutManager = LinearLayoutManager(requireContext())
        // The list is built once in onViewCreated, so it is not recomputed per open.
        sheetBinding.rvYears.adapter = YearOptionAdapter(years) { year ->
            binding.acYearOfBirth.setText(year)
            binding.tilYearOfBirth.error = null
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Copies the picked content into a new cache file each time and returns null on any failure.
     * Files from earlier picks are not deleted here.
     */
    private fun copyImageToFile(uri: Uri): File? {
        return try {
            // A null stream returns null before any temp file is created.
            val input: InputStream = requireContext().contentResolver.openInputStream(uri) ?: return null
            val tempFile = File.createTempFile("avatar_", ".jpg", requireContext().cacheDir)
            input.use { instream ->
                FileOutputStream(tempFile).use { outstream ->
                    instream.copyTo(outstream)
                }
            }
            // The original bytes are copied as they are, without re-encoding.
            tempFile
        } catch (e: Exception) {
            // Any exception from opening, creating or copying ends here, and the caller stores a
            // null file.
            null
        }
    }

    /**
     * Null shows a tinted placeholder icon with 18dp padding. A real image clears the tint and
     * padding first, so the circle-cropped photo fills the view.
     */
    private fun renderAvatar(uri: Uri?) {
        if (uri == null) {
            binding.ivAvatar.setImageResource(R.drawable.ic_person)
            binding.ivAvatar.imageTintList = android.content.res.ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), R.color.color_text_secondary)
            )
            binding.ivAvatar.setPadding(dpToPx(18), dpToPx(18), dpToPx(18), dpToPx(18))
            return
        }

        binding.ivAvatar.imageTintList = null
        binding.ivAvatar.setPadding(0, 0, 0, 0)
        // Glide bound to this fragment, so the load follows the fragment's lifecycle.
        Glide.with(this).load(uri).transform(CircleCrop()).into(binding.ivAvatar)
    }

    /**
     * Makes two phrases of the legal sentence clickable. Each currently only shows a short toast.
     */
    private fun setupLegalText() {
        val text = "By creating your account you agree to our Terms of Service and Privacy Policy."
        val spannable = SpannableString(text)
        val linkColor = ContextCompat.getColor(requireContext(), R.color.color_text_primary)

        fun applySpan(target: String) {
            val start = text.indexOf(target)
            // A phrase missing from the text is skipped rather than producing an invalid span
            // range.
            if (start < 0) return
            val end = start + target.length
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Toast.makeText(requireContext(), "Coming soon", Toast.LENGTH_SHORT).show()
                }
                override fun updateDrawState(ds: TextPaint) {
                    // Colours the phrase and drops the default underline, so the links look like
                    // emphasised text.
                    ds.color = linkColor
                    ds.isUnderlineText = false
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        applySpan("Terms of Service")
        applySpan("Privacy Policy")
        binding.tvLegal.text = spannable
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        binding.tvLegal.movementMethod = LinkMovementMethod.getInstance()
        // Removes the default highlight drawn behind a tapped span.
        binding.tvLegal.highlightColor = Color.TRANSPARENT
    }

    /**
     * Truncates toward zero. For example, 18dp at density 2.0 gives 36px, and at 1.5 gives 27px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    private fun goToMain() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity does not
        // return to registration.
        startActivity(Intent(requireContext(), MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // The call is deprecated on newer Android versions, so its warning is suppressed.
        @Suppress("DEPRECATION")
        requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        requireActivity().finish()
    }

    private fun showAvatarRequiredMessage() {
        clearInlineError()
        // Non-blocking feedback that an avatar is required.
        binding.ivAvatar.animate().cancel()
        // A 120ms pulse to 1.06 scale, then a 120ms return to 1. The cancel call before it keeps
        // repeated taps from stacking animations.
        binding.ivAvatar.animate()
            .scaleX(1.06f)
            .scaleY(1.06f)
            .setDuration(120L)
            .withEndAction {
                binding.ivAvatar.animate().scaleX(1f).scaleY(1f).setDuration(120L).start()
            }
            .start()

        val snackbar = Snackbar.make(
            binding.root,
            "Add a profile picture to continue",
            Snackbar.LENGTH_SHORT
        )
        // The error-coloured background with white text marks this as a blocking reason, not
        // information.
        snackbar.setBackgroundTint(requireContext().getColor(R.color.color_error))
        snackbar.setTextColor(requireContext().getColor(R.color.white))
        snackbar.show()
    }

    /**
     * Shows the inline banner with a user-facing text derived from the raw message.
     */
    private fun showError(message: String) {
        binding.layoutInlineError.visibility = View.VISIBLE
        binding.tvInlineError.text = mapFriendlyError(message)
    }

    private fun clearInlineError() {
        binding.layoutInlineError.visibility = View.GONE
        binding.tvInlineError.text = ""
    }

    /**
     * Lowercases the message and checks substrings in order, and the first match wins. For
     * example, "Registration failed: username taken" hits "registration failed" before "username"
     * and shows the retry text.
     */
    private fun mapFriendlyError(rawMessage: String): String {
        val message = rawMessage.lowercase(Locale.ROOT)
        return when {
            // Matches the message shown when step 1 data is missing.
            message.contains("step 1") -> "Please complete the first step before continuing."
            message.contains("profile picture is required") ||
                message.contains("add a profile picture to continue") ->
                "Add a profile picture to continue"
            message.contains("required fields") ||
                message.contains("fill in all required fields") ->
                "Please complete all required fields to create your account."
            message.contains("timed out") ||
                message.contains("no internet") ||
                message.contains("unable to resolve host") ||
                message.contains("failed to connect") ||
                message.contains("registration failed") ->
                "Unable to create your account right now. Please try again."
            message.contains("username") ->
                "This account information could not be completed. Please review your details and try again."
            else ->
                "Something went wrong. Please try again."
        }
    }

    /**
     * The fragment can outlive its view, so the binding is dropped here to release the view
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
