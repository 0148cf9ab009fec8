package com.calravel.pma.feature.player.view

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.calravel.R
import com.calravel.pma.feature.player.presenter.SeekBarViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * The expanded player's seek bar: position, available (buffered) part and the texts beside it,
 * from [SeekBarViewModel]; a drag seeks when it is let go.
 */
@AndroidEntryPoint
class SeekBarFragment : Hilt_SeekBarFragment(R.layout.fragment_player_seek_bar) {

    private val vm: SeekBarViewModel by viewModels()

    /** While the user drags, the player's position doesn't move the thumb. */
    private var userSeeking = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val seekBar = view.findViewById<SeekBar>(R.id.seek_bar_progress)!!
        val leftText = view.findViewById<TextView>(R.id.seek_bar_left_text)!!
        val rightText = view.findViewById<TextView>(R.id.seek_bar_right_text)!!

        // Only DISABLED blocks input; every other state leaves the bar usable.
        vm.seekBarState.observe(viewLifecycleOwner) { state ->
            seekBar.isEnabled = state != SeekBarViewModel.SeekBarState.SEEK_BAR_STATE_DISABLED
        }
        vm.seekMaxPos.observe(viewLifecycleOwner) { seekBar.max = it.value }
        // Skipped mid-drag, so the thumb stays under the finger. The first update after release
        // moves it back to the player's position.
        vm.seekCurrentPos.observe(viewLifecycleOwner) { if (!userSeeking) seekBar.progress = it.value }
        vm.seekAvailablePos.observe(viewLifecycleOwner) { seekBar.secondaryProgress = it.value }
        vm.leftText.observe(viewLifecycleOwner) { leftText.text = it }
        vm.rightText.observe(viewLifecycleOwner) { rightText.text = it }
        vm.seekTextColor.observe(viewLifecycleOwner) { color ->
            leftText.setTextColor(color)
            rightText.setTextColor(color)
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Dragging itself seeks nothing; only the release below does.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = Unit

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                userSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                userSeeking = false
                // Progress is read as seconds, so max, current and available positions from the
                // view model must share that unit.
                vm.onUserSeekTo(SeekBarViewModel.Seconds(seekBar.progress))
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The view model listens only between start and stop, so a stopped fragment gets no
        // position updates.
        vm.startListen()
    }

    override fun onStop() {
        // Listening stops before super.onStop, so no update arrives once the fragment counts as
        // stopped.
        vm.stopListen()
        super.onStop()
    }
}
