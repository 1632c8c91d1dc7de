/*
 * Drives the sign-in screen: the button sends the typed identifier and password to AuthViewModel,
 * and the screen reacts to the states it collects from authState. Loading shows the progress bar
 * and disables the button. Error shows the message, and Success syncs the FCM token and starts
 * MainActivity in a fresh task. Any other state hides the error. A link swaps in RegisterFragment
 * on the back stack.
 */
package com.telrevel.kad.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.telrevel.kad.R
import com.telrevel.kad.databinding.FragmentLoginBinding
import com.telrevel.kad.service.FcmTokenRegistrar
import com.telrevel.kad.ui.MainActivity
import kotlinx.coroutines.launch

/**
 * Sign in with a username or email and the password. On success the FCM token is synced and the
 * main screen replaces the auth flow.
 */
class LoginFragment : Fragment() {

    private var _binding: FragmentLoginBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private val viewModel: AuthViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnLogin.setOnClickListener {
            // Text is sent as typed and untrimmed, with a null Editable becoming an empty string;
            // no check is done here.
            viewModel.login(
                binding.etIdentifier.text?.toString().orEmpty(),
                binding.etPassword.text?.toString().orEmpty()
            )
        }
        // Added to the back stack, so back, or RegisterFragment's own login link that pops the
        // stack, returns to this screen.
        binding.tvRegister.setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.auth_container, RegisterFragment())
                .addToBackStack(null)
                .commit()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts each time it
            // returns there, so binding is not touched after onDestroyView.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.authState.collect { state ->
                    binding.progressBar.visibility = if (state is AuthState.Loading) View.VISIBLE else View.GONE
                    binding.btnLogin.isEnabled = state !is AuthState.Loading
                    when (state) {
                        is AuthState.Error -> showError(state.message)
                        is AuthState.Success -> {
                            FcmTokenRegistrar.syncCurrentToken(requireContext())
                            goToMain()
                        }
                        else -> hideError()
                    }
                }
            }
        }
    }

    private fun showError(message: String) {
        binding.tvLoginError.text = message
        binding.layoutLoginError.visibility = View.VISIBLE
    }

    private fun hideError() {
        binding.layoutLoginError.visibility = View.GONE
    }

    private fun goToMain() {
        // CLEAR_TASK with NEW_TASK drops the existing task, so back cannot return to login; finish
        // also ends the current activity.
        startActivity(
            Intent(requireContext(), MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        requireActivity().finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
