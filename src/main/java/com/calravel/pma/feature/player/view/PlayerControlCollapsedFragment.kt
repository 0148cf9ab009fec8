/*
 * Shows the collapsed player bar. It takes its state from the activity-scoped
 * PlayerControlViewModel and sends clicks back to it. onViewCreated attaches LiveData observers
 * that call the setters below, so all view updates happen on the main thread. Loading progress is
 * polled from the app's audio service through a main-looper Handler, and onStop clears that
 * Handler, which ends the polling loop. The buffer animation runs separately on an Rx interval,
 * and the expand button hands off to the parent fragment.
 */
package com.calravel.pma.feature.player.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.calravel.App
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.common.ktx.android.setVisibility
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.databinding.LayoutPlayerCollapsedBinding
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class PlayerControlCollapsedFragment : Fragment(R.layout.layout_player_collapsed) {

    /**
     * Scoped to the activity, so this fragment shares one view model instance with the other
     * fragments in that activity.
     */
    private val vm: PlayerControlViewModel by activityViewModels()
    private val collapsed by viewBinding(LayoutPlayerCollapsedBinding::bind)

    /**
     * Holds the delayed hide and the 100 ms polling callbacks posted by showLoadingIndicator, so
     * onStop can cancel them together.
     */
    private val progressUpdateHandler = Handler(Looper.getMainLooper())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        collapsed.expand.setOnClickListener { expand() }


        // Player State
        vm.displaying.observe(viewLifecycleOwner, view::setDisplaying)
        vm.showBufferProgressAnimated.observe(viewLifecycleOwner) { showBufferProgressAnimated(it) }
        vm.showLoadingIndicator.observe(viewLifecycleOwner) { showLoadingIndicator(it) }
        vm.showLoadingIndeterminate.observe(viewLifecycleOwner) { showLoadingIndeterminate(it) }

        // Collapsed-player control state
        vm.collapsedPlayPauseBtnDisplaying.observe(viewLifecycleOwner) { displayCollapsedPlaybackControls(it) }

        // Each field is nullable and only non-null fields are applied, so a partial update leaves
        // the button's other attributes as they were.
        vm.collapsedPlayPauseBtnState.observe(viewLifecycleOwner) {
            it.enabled?.let { en -> setCollapsedPlayPauseButtonEnabled(en) }
            it.playing?.let { pl -> setCollapsedPlayPauseButtonPlaying(pl) }
            it.fgColor?.let { fg -> collapsed.playPause.setColorFilter(fg) }
            it.bgColor?.let { bg -> collapsed.playPauseContainer.setBackgroundColor(bg) }
        }
        // Showing switch-to-live also hides the expand button, and hiding it shows the expand
        // button again.
        vm.collapsedSwitchToLiveVisible.observe(viewLifecycleOwner) { setCollapsedSwitchToLiveVisible(it) }
        vm.collapsedPanelBgColor.observe(viewLifecycleOwner) { collapsed.root.setBackgroundColor(it) }
        vm.collapsedPanelTextColor.observe(viewLifecycleOwner) { collapsed.nowPlayingPanel.setNowPlayingTextColor(it) }

        vm.switchToLiveColor.observe(viewLifecycleOwner) { collapsed.switchToLive.setTextColor(it) }
            vm.onAirTextColor.observe(viewLifecycleOwner) { collapsed.nowPlayingPanel.setOnAirTextColor(it) }

        collapsed.playPause.setOnClickListener { vm.onUserClickCollapsedPlayPause() }
        collapsed.switchToLive.setOnClickListener { vm.onUserClickCollapsedSwitchToLive() }
    }

    override fun onStop() {
        super.onStop()
        // A null token removes every pending callback, which ends the polling loop in
        // showLoadingIndicator and drops any pending 400 ms hide.
        progressUpdateHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The cast throws if the parent is missing or is not a PlayerControlFragment.
     */
    private fun expand() {
        (parentFragment as PlayerControlFragment).expand()
    }

    /**
     * Makes 30 ticks 35 ms apart, about 1.05 s in all, and maps the counter to progress as
     * counter/30*80+20. Forward, counter 0..29 gives 20 up to 97. Reverse, counter 30..1 gives 100
     * down to 22.
     */
    fun showBufferProgressAnimated(reverse: Boolean) {
        val buffProgress = AtomicInteger(if (reverse) 30 else 0)
        val increment = if (reverse) -1 else 1

        // After the 30th tick, doOnTerminate hides the bar with GONE. Emissions are moved to the
        // main thread because the views can only be changed there.
        Observable.interval(35, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).take((30).toLong())
                .doOnSubscribe { collapsed.progressBarBufferProgress.visibility = View.VISIBLE }
                .doOnTerminate { collapsed.progressBarBufferProgress.visibility = View.GONE }
                .forEach { collapsed.progressBarBufferProgress.progress = (((buffProgress.getAndAdd(increment).toFloat() / 30) * 80) + 20).toInt() }
    }

    fun showLoadingIndicator(show: Boolean) {
        if (show) {
            val bufferedPercentage = App.getAudioService().bufferedPercentage
            // Treats 100 percent or more as fully buffered.
            if (bufferedPercentage.toFloat() / 100 >= 1) {
                // Fully buffered: show full progress, then hide the bar after a short delay.
                collapsed.progressBarBufferProgress.progress = 100
                progressUpdateHandler.postDelayed(
                        {
                            collapsed.progressBarBufferProgress.visibility = View.GONE
                        }, 400L)
            } else {
                // With nothing buffered there is no value to draw, so the bar switches to
                // indeterminate mode.
                if (bufferedPercentage == 0) {
                    if (!collapsed.progressBarBufferProgress.isIndeterminate) {
                        collapsed.progressBarBufferProgress.isIndeterminate = true
                    }
                    collapsed.progressBarBufferProgress.setVisibility(true)
                } else {
                    // The indeterminate flag is only changed when needed, so repeated polls do not
                    // reset the bar's mode.
                    if (collapsed.progressBarBufferProgress.isIndeterminate) {
                        collapsed.progressBarBufferProgress.isIndeterminate = false
                    }
                    collapsed.progressBarBufferProgress.visibility = View.VISIBLE
                    collapsed.progressBarBufferProgress.progress = bufferedPercentage
                }
                // Poll again while the player is still loading
                progressUpdateHandler.postDelayed(
                        {
                            // Checks again on every tick. The loop keeps going while the service
                            // has started but is neither playing nor paused. When that check is
                            // false, the call takes the else branch below, which resets the bar
                            // and stops posting.
                            val audioService = App.getAudioService()
                            showLoadingIndicator(audioService.isStarted && !audioService.isPlaying && !audioService.isPaused)
                        }, 100L)
            }
        } else {
            collapsed.progressBarBufferProgress.progress = 0
            // INVISIBLE keeps the bar's layout space, unlike the GONE used after the animation and
            // after full buffering.
            collapsed.progressBarBufferProgress.visibility = View.INVISIBLE
        }
    }

    /**
     * The Unit value is only an event signal. Every call puts the bar in indeterminate mode and
     * shows it.
     */
    fun showLoadingIndeterminate(ignore: Unit) {
        if (!collapsed.progressBarBufferProgress.isIndeterminate) {
            collapsed.progressBarBufferProgress.isIndeterminate = true
        }
        collapsed.progressBarBufferProgress.setVisibility(true)
    }

    fun displayCollapsedPlaybackControls(display: Boolean) {
        collapsed.playPauseContainer.setDisplaying(display)
    }

    fun setCollapsedPlayPauseButtonEnabled(enabled: Boolean) {
        collapsed.playPause.isEnabled = enabled
    }

    fun setCollapsedPlayPauseButtonPlaying(playing: Boolean) {
        // Picks the pause icon and label while playing and the play icon and label otherwise. The
        // tint is applied after the drawable is set, so the new icon is tinted too.
        val icon = if (playing) R.drawable.ic_action_pause else R.drawable.ic_action_play
        val contentDesc = getString(if (playing) R.string.player_control_pause else R.string.player_control_play)
        val drawable: Drawable = Ui.getMutableDrawable(resources, icon)
        collapsed.playPause.setImageDrawable(drawable)
        collapsed.playPause.contentDescription = contentDesc
        Ui.setTint(collapsed.playPause, R.color.compressed_play_pause_button_color)
    }

    fun setCollapsedSwitchToLiveVisible(visible: Boolean) {
        collapsed.switchToLive.setVisibility(visible)
        // Switch-to-live and expand take turns: exactly one of them is shown at any time.
        collapsed.expand.setVisibility(!visible)
    }
}
