/*
 * Shows a list of help entries and opens the screen or action each one stands for. onViewCreated
 * builds the labels from the Entry enum in declaration order and maps a tapped position back to
 * the same entry, which open() then routes. The favorites, notifications and account entries
 * navigate through the app's router, the tutorial and About entries start activities, and the
 * contact entry opens an email chooser.
 */
package com.calravel.pma.feature.helpandsupport.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.calravel.App
import com.calravel.R
import com.calravel.activity.AboutActivity
import com.calravel.app.BaseFragment
import com.calravel.pma.feature.favorites.view.FavoriteSettingFragment
import com.calravel.pma.feature.main.view.AccountSettingsFragment
import com.calravel.pma.feature.messaging.view.TopicListFragment
import com.calravel.pma.feature.tutorial.view.TutorialActivity

/**
 * The menu's help and support screen: the settings screens (favorites, notifications, account),
 * the tutorial, About, and writing to the station's support.
 */
class HelpAndSupportFragment : BaseFragment(R.layout.fragment_help_and_support) {

    /**
     * Declaration order is the order shown in the list; title is a string resource id.
     */
    private enum class Entry(val title: Int) {
        FAVORITES(R.string.help_favorites),
        NOTIFICATIONS(R.string.help_notifications),
        ACCOUNT(R.string.help_account),
        TUTORIAL(R.string.help_tutorial),
        ABOUT(R.string.about),
        CONTACT(R.string.help_contact),
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar?.setTitle(R.string.menu_help_and_support_title)
        val entries = Entry.entries
        view.requireViewById<ListView>(R.id.list).apply {
            // Labels are resolved once, when the view is created.
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, entries.map { getString(it.title) })
            // position indexes entries, which has the same order as the adapter's labels, so a tap
            // on row 2 opens ACCOUNT.
            setOnItemClickListener { _, _, position, _ -> open(entries[position]) }
        }
    }

    private fun open(entry: Entry) {
        val context = requireContext()
        when (entry) {
            Entry.FAVORITES -> navigate(FavoriteSettingFragment::class.java)
            Entry.NOTIFICATIONS -> navigate(TopicListFragment::class.java)
            Entry.ACCOUNT -> navigate(AccountSettingsFragment::class.java)
            Entry.TUTORIAL -> startActivity(Intent(context, TutorialActivity::class.java))
            Entry.ABOUT -> startActivity(Intent(context, AboutActivity::class.java))
            // Offers a chooser for a mailto intent to the configured support address, with the app
            // version formatted into the subject.
            Entry.CONTACT -> startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.help_support_email)))
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_support_subject, App.getApplicationVersion())),
                    getString(R.string.help_contact)
                )
            )
        }
    }

    private fun navigate(fragment: Class<out Fragment>) {
        // Navigates by fragment class through the router held by the app's navigation object.
        App.ctx().navigation.router.navigate(fragment)
    }
}
