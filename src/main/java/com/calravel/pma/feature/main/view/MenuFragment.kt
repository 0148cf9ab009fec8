/*
 * Shows the main menu as an expandable list whose groups stay open, and marks in it what is
 * playing now. Any code can report a change through the companion's updateNowPlaying functions,
 * which send a local broadcast. While the fragment is started, UpdateReceiver gets that broadcast
 * and passes the source and segment to ExpandedMenuAdapter. The audio service callback feeds the
 * same path: when live playback becomes ready, it broadcasts the current program name. The play
 * button reads the playing source back from the adapter to open either the live screen or the
 * segment details.
 */
package com.calravel.pma.feature.main.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import com.calravel.App
import com.calravel.R
import com.calravel.app.BaseFragment
import com.calravel.pma.core.navigation.Router
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.player.Player
import com.calravel.player.SbtPlayer
import com.calravel.rbm.data.Segment

class MenuFragment : BaseFragment() {
    private val TAG = "MenuFragment"
        private val mUpdateReceiver = UpdateReceiver()
        private var mMenuAdapter: ExpandedMenuAdapter? = null
        /**
         * Resolved once at construction from the application's navigation component, so App.ctx()
         * must already be non-null when the fragment is created; the double-bang throws otherwise.
         */
        private val router: Router

        init {
            val component = App.ctx()!!.navigation
            router = component.router
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.layout_main_menu, container, false)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // The list is looked up in the activity's view hierarchy, not in this fragment's own
            // view, so it must exist there by the time onActivityCreated runs.
            val listView = activity!!.findViewById<View>(R.id.listView) as ExpandableListView
            mMenuAdapter = ExpandedMenuAdapter(activity!!).apply {
                // The adapter owns the play button, so the click handler is handed in here and
                // later asks the same adapter what is playing.
                setOnPlayingListener(onPlayingButtonClicked)
            }
            listView.setAdapter(mMenuAdapter)
            listView.setOnChildClickListener(MenuItemClickListener())
            listView.setOnGroupClickListener(DummyGroupClickListener())
            // Every group is expanded up front, and DummyGroupClickListener then stops taps from
            // collapsing them.
            for (i in 0 until mMenuAdapter!!.groupCount) {
                listView.expandGroup(i)
            }
        }

        override fun onStart() {
            super.onStart()
            // Registered in onStart and removed in onStop, so now-playing broadcasts and player
            // callbacks reach the adapter only while the fragment is started.
            App.ctx()!!.registerLocalReceiver(
                mUpdateReceiver,
                IntentFilter(ACTION_NOW_PLAYING_UPDATE)
            )
            App.getAudioService().addCallback(mPlayerListener)
        }

        override fun onStop() {
            App.getAudioService().removeCallback(mPlayerListener)
            App.ctx()!!.unregisterLocalReceiver(mUpdateReceiver)
            super.onStop()
        }

        private val mPlayerListener: Player.Callback = object : Player.Callback {
            override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
                // Only reaching READY with playWhenReady set in live mode triggers an update; the
                // program name goes out as a broadcast, which this fragment's own receiver then
                // applies to the adapter.
                if (state == SbtPlayer.PlaybackState.READY && playWhenReady && App.getAudioService().isLiveMode) {
                    updateNowPlayingLive(
                        App.ctx()!!.nowPlaying().programName.value
                    )
                }
            }
        }

        /**
         * LIVE opens the live screen and ON_DEMAND opens details for the adapter's playing
         * segment; NEWS, NONE and null all fall to the else branch and only log a warning.
         */
        var onPlayingButtonClicked = View.OnClickListener {
            val playingSource: MenuFragment.PlayingSource? = mMenuAdapter!!.getPlayingSource()
            when (playingSource) {
            MenuFragment.PlayingSource.LIVE -> router.navigate(LiveFragment::class.java)
            MenuFragment.PlayingSource.ON_DEMAND -> {
                val segment = mMenuAdapter!!.playingSegment
                    SegmentDetailsActivity.start(activity!!, segment)
                        return@OnClickListener
            }
        else -> Log.w(
            TAG,
        "Wrong playing source for play button: $playingSource"
        )
        }
        }

        /**
         * Returning true marks every group click as handled, so ExpandableListView skips its
         * default expand/collapse and the groups opened in onActivityCreated stay open.
         */
        class DummyGroupClickListener : ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(parent: ExpandableListView, v: View, groupPosition: Int, id: Long): Boolean {
                return true
            }
        }

        inner class MenuItemClickListener : ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView,
                v: View,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                // The selection is recorded and the list redrawn before navigating, so the
                // highlighted row matches the request sent; navigationRequest must be non-null for
                // every clickable child.
                val item = mMenuAdapter!!.getChild(groupPosition, childPosition)
                mMenuAdapter!!.selectedItem(groupPosition, childPosition)
                mMenuAdapter!!.notifyDataSetChanged()
                App.ctx()!!.navigation.router.navigate(item.navigationRequest!!)
                return false
            }
        }

        enum class PlayingSource {
                LIVE, ON_DEMAND, NEWS, NONE
                }

        /**
         * A missing source extra is mapped to NONE, which is what updateNowPlayingNone produces
         * because it sends no extras; the segment extra is absent, and so null, for the live and
         * none updates.
         */
        private inner class UpdateReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(TAG, "UpdateReceiver#onReceive() called")
                val source: PlayingSource? =
                    intent.getSerializableExtra(EXTRA_NOW_PLAYING_SOURCE) as MenuFragment.PlayingSource?
                val segment = intent.getSerializableExtra(
                    EXTRA_NOW_PLAYING_SEGMENT
                ) as Segment?
                if (source == null) mMenuAdapter!!.setPlayingSource(MenuFragment.PlayingSource.NONE, segment) else mMenuAdapter!!.setPlayingSource(
                    source,
                    segment
                )
            }
        }

        companion object {
            private val ACTION_NOW_PLAYING_UPDATE = App.keys.action("menu.NOW_PLAYING_UPDATE")
            private val EXTRA_NOW_PLAYING_TITLE = App.keys.extra("NOW_PLAYING_TITLE")
            private val EXTRA_NOW_PLAYING_SEGMENT = App.keys.extra("NOW_PLAYING_SEGMENT")
            private val EXTRA_NOW_PLAYING_SOURCE = App.keys.extra("NOW_PLAYING_SOURCE")
            fun updateNowPlayingLive(name: String?) {
                val intent = Intent(ACTION_NOW_PLAYING_UPDATE)
                intent.putExtra(EXTRA_NOW_PLAYING_TITLE, name)
                // PlayingSource is an enum and therefore Serializable, which is how it travels as
                // an extra and is read back with getSerializableExtra.
                intent.putExtra(EXTRA_NOW_PLAYING_SOURCE, PlayingSource.LIVE)
                App.ctx()!!.sendLocalBroadcast(intent)
            }

            fun updateNowPlayingOnDemand(segment: Segment) {
                val intent = Intent(ACTION_NOW_PLAYING_UPDATE)
                intent.putExtra(
                    EXTRA_NOW_PLAYING_SOURCE,
                    if (segment.isNewsFeed) PlayingSource.NEWS else PlayingSource.ON_DEMAND
                )
                intent.putExtra(EXTRA_NOW_PLAYING_SEGMENT, segment)
                intent.putExtra(EXTRA_NOW_PLAYING_TITLE, segment.title)
                App.ctx()!!.sendLocalBroadcast(intent)
            }

            fun updateNowPlayingNone() {
                val intent = Intent(ACTION_NOW_PLAYING_UPDATE)
                App.ctx()!!.sendLocalBroadcast(intent)
            }
        }
    }
