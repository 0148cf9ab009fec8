package com.calravel.pma.feature.main.view

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.calravel.App
import com.calravel.R
import com.calravel.pma.feature.main.presenter.AccountSettingsViewModel
import com.calravel.pma.feature.main.presenter.AccountSettingsViewModel.State
import dagger.hilt.android.AndroidEntryPoint

/**
 * The menu's account screen: the signed-in user, log out, and delete the account (asked to
 * confirm; the app then starts again and tells how the deletion goes).
 */
@AndroidEntryPoint
class AccountSettingsFragment : Hilt_AccountSettingsFragment(R.layout.fragment_account_settings) {

    private val vm: AccountSettingsViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar?.setTitle(R.string.account_settings_title)
        val userName = view.requireViewById<TextView>(R.id.user_name)
        val logout = view.requireViewById<Button>(R.id.logout_button)
        val delete = view.requireViewById<Button>(R.id.delete_account_button)
        val progress = view.requireViewById<ProgressBar>(R.id.progress_bar)

        logout.setOnClickListener { vm.logout() }
        delete.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.account_delete_confirm)
                .setPositiveButton(R.string.account_delete) { _, _ -> vm.deleteAccount() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
        vm.userName().observe(viewLifecycleOwner) {
            userName.text = it ?: getString(R.string.account_not_signed_in)
        }
        vm.state().observe(viewLifecycleOwner) { state ->
            val signedIn = state == State.SIGNED_IN
            logout.isEnabled = signedIn
            delete.isEnabled = signedIn
            progress.visibility = if (state == State.DELETING) View.VISIBLE else View.GONE
            if (state == State.DELETED) {
                App.restart(requireContext())
            }
        }
    }
}
