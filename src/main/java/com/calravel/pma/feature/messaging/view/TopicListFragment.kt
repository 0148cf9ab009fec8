/*
 * Lists the notification topics in a RecyclerView built in code. The view model is registered once
 * per fragment in onCreate. Each new view then subscribes to the view model's topics and to its
 * flag for opening settings. When that flag is true, the user is sent to the system's notification
 * settings.
 */
package com.calravel.pma.feature.messaging.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calravel.R
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel
import com.calravel.pra.app.notifications.promptUserToChangeNotificationSettings
import dagger.hilt.android.AndroidEntryPoint

/**
 * The notification topics the user can turn on and off (a sub screen of help and support).
 */
@AndroidEntryPoint
class TopicListFragment : Hilt_TopicListFragment() {

    private val vm: TopicListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, not onCreateView, so a recreated view does not add the view
        // model as an observer a second time.
        lifecycle.addObserver(vm)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = TopicListAdapter()
        // Tied to the view's lifecycle, so updates stop when the view is destroyed and do not
        // reach an old adapter.
        vm.topics.observe(viewLifecycleOwner) { adapter.submitList(it) }
        vm.openSystemSetting.observe(viewLifecycleOwner) { open ->
            if (open) promptUserToChangeNotificationSettings(requireContext())
        }
        actionBar?.setTitle(R.string.messaging_service_topics_title)
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }
}
