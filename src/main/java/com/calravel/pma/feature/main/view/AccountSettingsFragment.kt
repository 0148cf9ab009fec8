package com.calravel.pma.feature.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import com.calravel.R
import com.calravel.pma.feature.main.presenter.AccountSettingsViewModel
import com.calravel.pra.common.view.LogoutView
import dagger.hilt.android.AndroidEntryPoint

/**
 * The menu's account screen: the registered user with a logout button, and the request to delete
 * the account.
 */
@AndroidEntryPoint
class AccountSettingsFragment : Hilt_AccountSettingsFragment() {

    private val viewModel: AccountSettingsViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val account = view.findViewById<LogoutView>(R.id.account_view)
        val delete = view.findViewById<Button>(R.id.account_delete_button)
        account.setOnLogoutClickListener { viewModel.logout() }
        delete.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.account_deletion_confirm)
                .setPositiveButton(R.string.account_delete) { _, _ -> viewModel.deleteAccount() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
        viewModel.userName.observe(viewLifecycleOwner) { name ->
            account.setUserName(name ?: getString(R.string.account_not_registered))
            delete.isEnabled = name != null
        }
    }
}
