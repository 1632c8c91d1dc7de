/*
 * Collects the first registration step and decides whether the user may move on. Username edits
 * feed SharedRegistrationViewModel's availability check, and its usernameState is collected to
 * drive a status line. submit validates all three fields and writes them into the shared view
 * model. It then replaces this screen with CompleteProfileFragment on the back stack.
 */
package com.telrevel.kad.ui.auth

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.telrevel.kad.R
import com.telrevel.kad.databinding.FragmentRegisterBinding
import kotlinx.coroutines.launch

/**
 * First registration step: username (checked live for availability), email and password. The
 * values go into [SharedRegistrationViewModel], and CompleteProfileFragment takes the second step.
 */
class RegisterFragment : Fragment() {

    private var _binding: FragmentRegisterBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the values written in submit outlive this fragment's replacement
     * and are visible to CompleteProfileFragment.
     */
    private val regViewModel: SharedRegistrationViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRegisterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.etUsername.doAfterTextChanged {
            binding.tilUsername.error = null
            // Passes the raw, untrimmed text on every change. The field's error is cleared first,
            // so a stale message does not stay while the new value is checked.
            regViewModel.scheduleUsernameCheck(it?.toString().orEmpty())
        }
        binding.etEmail.doAfterTextChanged { binding.tilEmail.error = null }
        binding.etPassword.doAfterTextChanged { binding.tilPassword.error = null }

        binding.btnRegister.setOnClickListener { submit() }
        binding.tvLogin.setOnClickListener { parentFragmentManager.popBackStack() }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                regViewModel.usernameState.collect { renderUsernameState(it) }
            }
        }
    }

    private fun renderUsernameState(state: UsernameState) {
        // Idle maps to no text, which hides the line. Checking uses the secondary colour,
        // Available uses green, and Taken or Invalid use the error colour.
        val (text, color) = when (state) {
            UsernameState.Idle -> null to R.color.color_text_secondary
            UsernameState.Checking -> "Checking availability…" to R.color.color_text_secondary
            UsernameState.Available -> "Username is available" to R.color.color_primary_green
            UsernameState.Taken -> "Username is already taken" to R.color.color_error
            is UsernameState.Invalid -> state.message to R.color.color_error
        }
        binding.tvUsernameStatus.text = text
        binding.tvUsernameStatus.setTextColor(ContextCompat.getColor(requireContext(), color))
        binding.tvUsernameStatus.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    private fun submit() {
        // Username and email are trimmed but the password is not, so spaces count toward its
        // length.
        val username = binding.etUsername.text?.toString()?.trim().orEmpty()
        val email = binding.etEmail.text?.toString()?.trim().orEmpty()
        val password = binding.etPassword.text?.toString().orEmpty()

        // Only Available lets the username pass. For example, submitting while a check is still
        // pending yields the Checking message instead of waiting for the result.
        val usernameError = when (val state = regViewModel.usernameState.value) {
            UsernameState.Available -> null
            UsernameState.Taken -> "Username is already taken"
            is UsernameState.Invalid -> state.message
            UsernameState.Checking -> "Still checking this username"
            UsernameState.Idle -> "Choose a username of at least 3 characters"
        }
        val emailError = if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) null else "Enter a valid email address"
        // A 5-character password such as abc12 fails; 6 or more characters pass, with no other
        // rule.
        val passwordError = if (password.length >= 6) null else "Password must be at least 6 characters"
        // All three errors are set before returning, so every failing field is marked at once and
        // passing fields lose any old message.
        binding.tilUsername.error = usernameError
        binding.tilEmail.error = emailError
        binding.tilPassword.error = passwordError
        if (usernameError != null || emailError != null || passwordError != null) return

        // Stored only after every check passes, just before the second step is shown.
        regViewModel.username = username
        regViewModel.email = email
        regViewModel.password = password
        parentFragmentManager.beginTransaction()
            .replace(R.id.auth_container, CompleteProfileFragment())
            .addToBackStack(null)
            .commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
