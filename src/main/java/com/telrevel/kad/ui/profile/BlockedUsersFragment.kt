/*
 * Lists the user's blocked chatters and lets them unblock one after confirming in a dialog.
 * ProfileViewModel is asked for the list once the observers are attached, and each blockedUsers
 * state toggles the progress bar and empty layout before feeding rows to BlockedUsersAdapter. A
 * row's unblock button opens the dialog; confirming stores the chatter id in pendingUnblockId and
 * calls unblockUser. The later blockAction result reads that field to decide which row to remove.
 * The view binding and any open dialog are released in onDestroyView.
 */
package com.telrevel.kad.ui.profile

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.R
import com.telrevel.kad.data.model.Chatter
import com.telrevel.kad.databinding.DialogPostActionConfirmBinding
import com.telrevel.kad.databinding.FragmentBlockedUsersBinding
import com.telrevel.kad.utils.Resource

class BlockedUsersFragment : Fragment() {

    private var _binding: FragmentBlockedUsersBinding? = null
    /**
     * Throws if used outside the span from onCreateView to onDestroyView.
     */
    private val binding get() = _binding!!
    private val viewModel: ProfileViewModel by viewModels()

    private lateinit var adapter: BlockedUsersAdapter
    /**
     * Kept so onDestroyView can dismiss a dialog that is still open.
     */
    private var confirmDialog: AlertDialog? = null
    /**
     * Holds the id of the chatter whose unblock is in flight. It is set on confirm and cleared by
     * any Success or Error on blockAction.
     */
    private var pendingUnblockId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBlockedUsersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        adapter = BlockedUsersAdapter { chatter -> showUnblockDialog(chatter) }
        binding.rvBlockedUsers.layoutManager = LinearLayoutManager(requireContext())
        binding.rvBlockedUsers.adapter = adapter

        observeViewModel()
        // Called after observeViewModel so the states it emits reach the observers.
        viewModel.getBlockedUsers()
    }

    private fun observeViewModel() {
        viewModel.blockedUsers.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Loading -> {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.layoutEmpty.visibility = View.GONE
                }
                is Resource.Success -> {
                    binding.progressBar.visibility = View.GONE
                    adapter.submitList(resource.data)
                    binding.layoutEmpty.visibility = if (resource.data.isEmpty()) View.VISIBLE else View.GONE
                }
                is Resource.Error -> {
                    binding.progressBar.visibility = View.GONE
                    // On error, any list already shown stays on screen; the empty layout appears
                    // only if the adapter holds no rows.
                    binding.layoutEmpty.visibility = if (adapter.isEmpty()) View.VISIBLE else View.GONE
                    showMessage(resource.message, isError = true)
                }
            }
        }

        viewModel.blockAction.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Success -> {
                    // The pending id is read and then cleared, so each result consumes it at most
                    // once.
                    val chatterId = pendingUnblockId
                    pendingUnblockId = null
                    // A row is removed only when the Boolean result is false and an id was
                    // pending. If the result is true, or a Success arrives with nothing pending
                    // (for example LiveData's latest value redelivered to a new observer), the
                    // pending state is cleared and the list is left unchanged.
                    if (!resource.data && chatterId != null) {
                        adapter.removeChatter(chatterId)
                        // Re-evaluated because removing the last row must reveal the empty layout.
                        binding.layoutEmpty.visibility = if (adapter.isEmpty()) View.VISIBLE else View.GONE
                        showMessage("User unblocked successfully.")
                    }
                }
                is Resource.Error -> {
                    pendingUnblockId = null
                    showMessage(resource.message, isError = true)
                }
                is Resource.Loading -> {}
            }
        }
    }

    private fun showUnblockDialog(chatter: Chatter) {
        val dialogBinding = DialogPostActionConfirmBinding.inflate(layoutInflater)
        dialogBinding.tvTitle.text = "Unblock user"
        dialogBinding.tvMessage.text = "Unblock @${chatter.username}?"
        dialogBinding.btnConfirm.text = "Unblock"
        styleDialogActionButton(dialogBinding.btnConfirm)

        val dialog = MaterialAlertDialogBuilder(
            requireContext(),
            R.style.ThemeOverlay_KAD_PostActionDialog
        )
            .setView(dialogBinding.root)
            .create()

        confirmDialog = dialog

        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnConfirm.setOnClickListener {
            // Set before unblockUser, so the id is already stored whenever the blockAction result
            // is delivered.
            pendingUnblockId = chatter.id
            dialog.dismiss()
            viewModel.unblockUser(chatter.id)
        }

        dialog.show()
        // Applied after show(), once the dialog window is set up, so only the inflated layout's
        // own background is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun styleDialogActionButton(button: MaterialButton) {
        button.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            R.color.color_primary_green_dark
        )
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        button.strokeWidth = 0
        button.rippleColor = ContextCompat.getColorStateList(
            requireContext(),
            R.color.color_primary_green_light
        )
    }

    /**
     * Anchored on binding.root, so this may only run while the view exists.
     */
    private fun showMessage(message: String, isError: Boolean = false) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(
                requireContext().getColor(
                    if (isError) R.color.color_error else R.color.color_text_primary
                )
            )
            .setTextColor(requireContext().getColor(R.color.white))
            .show()
    }

    override fun onDestroyView() {
        // Dismissed before the view is torn down so the dialog does not outlive it.
        confirmDialog?.dismiss()
        confirmDialog = null
        super.onDestroyView()
        // Cleared after super so the binding is still valid during the base teardown.
        _binding = null
    }
}
