/*
 * Runs the player's expanded control panel and its collapsed prompt panel. onViewCreated binds
 * both layouts, sets the first button states, and connects each view-model observable to a setter
 * that shows, hides, enables or tints one control; clicks are passed back to the view model.
 * expand and collapse slide the expanded panel vertically, and a shared animation listener clears
 * the finished animation's field and hides the panel after a collapse. Buffer progress is drawn
 * either by a timed Rx sequence or by polling the audio service on a main-thread handler.
 * Companion helpers find this fragment near another fragment and decide whether the player or a
 * station may be shown.
 */
package com.calravel.pma.feature.player.view

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.calravel.App
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.databinding.LayoutPlayerCollapsedPromptBinding
import com.calravel.databinding.LayoutPlayerExpandedBinding
import com.calravel.databinding.PlayerFragmentPlayerControlBinding
import com.calravel.pma.feature.nowplaying.view.NowPlayingSmallView
import com.calravel.pma.feature.player.cast.CastHelper
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.hasSchedule
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Inflates player_fragment_player_control through the Hilt base class. expanded and promptBinding
 * are assigned only in onViewCreated, so any public setter, expand or collapse called before then
 * reads an uninitialized lateinit property and throws.
 */
@AndroidEntryPoint
class PlayerControlFragment :
    Hilt_PlayerControlFragment(R.layout.player_fragment_player_control) {
    /**
     * Scoped to the activity, so other fragments of the same activity share this view model and it
     * outlives this fragment's view.
     */
    private val vm by activityViewModels<PlayerControlViewModel>()
    private val vb by viewBinding(PlayerFragmentPlayerControlBinding::bind)
    internal lateinit var expanded: LayoutPlayerExpandedBinding
    internal lateinit var promptBinding: LayoutPlayerCollapsedPromptBinding
    /**
     * Non-null only while its slide is pending. collapse treats null as "no collapse running",
     * which stops repeated calls from restarting the slide.
     */
    private var collapseAnimation: Animation? = null
    private var expandAnimation: Animation? = null

    /**
     * One listener serves both slides. On end it detaches itself and compares the finished
     * animation with the two fields. A finished collapse sets the panel GONE, because a
     * TranslateAnimation moves only the drawing and not the view. An animation that no longer
     * matches either field changes nothing.
     */
    private val animationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            animation.setAnimationListener(null)
            when (animation) {
                collapseAnimation -> {
                    collapseAnimation = null
                    expanded.root.visibility = View.GONE
                }

                expandAnimation -> {
                    expandAnimation = null
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        expanded = vb.expanded
        promptBinding = vb.collapsedPrompt

        expanded.closePanelIcon.setOnClickListener { this.collapse(true) }
        Ui.setTint(expanded.switchToLive, R.color.return_to_live_text_color)
        // Sets the first seek bar state from a resource flag, before any observer is registered;
        // later values from seekBarPanelDisplaying override it.
        displaySeekBarPanel(Res.bool(R.bool.displayProgressBar))
        setPlayerControlsTints()

        // All four transport buttons start enabled with the normal tint until the view model's
        // first values arrive.
        setPlayerButtonEnabled(expanded.playPause, true)
        setPlayerButtonEnabled(expanded.next, true)
        setPlayerButtonEnabled(expanded.prev, true)
        setPlayerButtonEnabled(expanded.stop, true)

        // The title row is shown only if the prompt title already has text at this point, which on
        // a fresh view comes from the layout itself.
        val displayPromptPanel = promptBinding.promptTitle.text.toString().isNotEmpty()
        promptBinding.promptTitle.setDisplaying(displayPromptPanel)

        Ui.setTint(promptBinding.promptPlayButton, R.color.compressed_play_pause_button_color)
        // The cast button stays hidden when casting is disabled, and onStart wires it only in the
        // enabled case.
        expanded.mediaRouteButton.setDisplaying(CastHelper.isEnabled(requireContext()))

        vm.displaying.observe(viewLifecycleOwner) { displaying -> setDisplaying(displaying) }
        vm.showBufferProgressAnimated.observe(viewLifecycleOwner, this::showBufferProgressAnimated)
        vm.showLoadingIndicator.observe(viewLifecycleOwner, this::showLoadingIndicator)
        vm.showLoadingIndeterminate.observe(
            viewLifecycleOwner,
            this::showLoadingIndeterminate
        )

        vm.promptPanel.observe(viewLifecycleOwner, this::setPromptType)
        val promptPlayButton = promptBinding.promptPlayButton
        vm.promptPlayBtnColor.observe(viewLifecycleOwner) { color ->
            promptPlayButton.setColorFilter(color)
        }
        promptBinding.cancel.setOnClickListener { vm.onUserClickPromptPanelClose() }

        vm.expandedPlaybackCtrlDisplaying.observe(
            viewLifecycleOwner,
            this::displayExpandedPlaybackControls
        )
        vm.expandedSeekBackwardBtnEnabled.observe(
            viewLifecycleOwner,
            this::setSeekBackwardButtonEnabled
        )
        vm.expandedStopBtnEnabled.observe(viewLifecycleOwner, this::setExpandedStopButtonEnabled)
        // Both fields are nullable, and null leaves that part untouched. A state carrying only
        // playing swaps the icon without changing the enabled state.
        vm.expandedPlayPauseBtnState.observe(viewLifecycleOwner) { state ->
            state.enabled?.let { enabled ->
                setExpandedPlayPauseButtonEnabled(enabled)
            }

            state.playing?.let { playing ->
                setExpandedPlayPauseButtonPlaying(playing)
            }
        }
        // For the track previous and next buttons, null hides the button; true or false shows it,
        // enabled or disabled.
        vm.prevBtnDisplaying.observe(viewLifecycleOwner, this::updatePrevButton)
        vm.nextBtnDisplaying.observe(viewLifecycleOwner, this::updateNextButton)
        vm.expandedSeekForwardBtnEnabled.observe(
            viewLifecycleOwner,
            this::setSeekForwardButtonEnabled
        )
        vm.expandedSwitchToLiveDisplaying.observe(
            viewLifecycleOwner,
            this::setExpandedSwitchToLiveDisplaying
        )

        expanded.playPause.setOnClickListener { vm.onUserClickExpandedPlayPause() }
        expanded.stop.setOnClickListener { vm.onUserClickExpandedStop() }
        expanded.next.setOnClickListener { vm.onUserClickExpandedForward() }
        expanded.prev.setOnClickListener { vm.onUserClickExpandedBackward() }
        expanded.nextBtn.setOnClickListener { vm.onUserClickExpandedNext() }
        expanded.prevBtn.setOnClickListener { vm.onUserClickExpandedPrevious() }
        expanded.switchToLive.setOnClickListener { vm.onUserClickExpandedSwitchToLive() }

        // Two observers on the same source keep the share header and the share panel showing or
        // hiding together.
        val sharePanelHeader = vb.expanded.sharePanelHeader
        vm.displaySharePanel.observe(viewLifecycleOwner) { sharePanelHeader.setDisplaying(it) }
        val sharePanel = vb.expanded.sharePanel
        vm.displaySharePanel.observe(viewLifecycleOwner) { sharePanel.setDisplaying(it) }
        vm.seekBarPanelDisplaying.observe(viewLifecycleOwner) { displaySeekBarPanel ->
            displaySeekBarPanel(
                displaySeekBarPanel
            )
        }
    }

    /**
     * Inserts a new container at child index 1 of the expanded root and adds ExperimentalFragment
     * to it through the child fragment manager. The id from generateViewId lets the transaction
     * target that container.
     */
    private fun setupExperimentalUi() {
        val targetId = View.generateViewId()
        val targetView = FragmentContainerView(requireContext()).apply {
            id = targetId
        }
        expanded.root.addView(targetView, 1)
        childFragmentManager.beginTransaction()
            .add(targetId, ExperimentalFragment::class.java, null, null)
            .commit()
    }


    /**
     * On each start the view model is told first, then the media route button is looked up by id
     * and handed to the cast framework, but only when casting is enabled.
     */
    override fun onStart() {
        super.onStart()
        vm.onViewLifecycleStart()

        if (CastHelper.isEnabled(requireContext())) {
            val mediaRouteButton = expanded.root.findViewById<MediaRouteButton>(R.id.media_route_button)
            CastButtonFactory.setUpMediaRouteButton(requireContext(), mediaRouteButton)
        }
    }

    override fun onStop() {
        super.onStop()
        vm.onViewLifecycleStop()
    }

    /**
     * Detaches any pending collapse's listener and clears its field, so that collapse's end can no
     * longer hide the panel. Starting the new animation on the same view replaces the running one.
     * The panel then slides up from one panel height below to its place over 600 ms. For example,
     * a panel 800 px tall starts drawn 800 px lower. If the root has not been laid out yet, its
     * height is 0 and no movement shows.
     */
    fun expand() {
        collapseAnimation?.setAnimationListener(null)
        collapseAnimation = null
        expanded.root.visibility = View.VISIBLE

        expandAnimation = TranslateAnimation(
            0f, 0f,  // From X delta / To X delta
            expanded.root.height.toFloat(), 0f // From Y delta / To Y delta
        ).apply {
            duration = 600
            // fillAfter keeps the panel drawn at the final offset after the slide ends.
            fillAfter = true
            setAnimationListener(animationListener)
            expanded.root.startAnimation(this)
        }
    }

    @JvmOverloads
    fun collapse(animated: Boolean = true) {
        when (animated) {
            true -> if (expanded.root.isVisible && collapseAnimation == null) {
                collapseAnimation = TranslateAnimation(
                    0f, 0f,  // From X delta / To X delta
                    0f, expanded.root.height.toFloat() // From Y delta / To Y delta
                ).apply {
                    duration = 600
                    setAnimationListener(animationListener)
                    expanded.root.startAnimation(this)
                }
            }

            false -> {
                collapseAnimation?.cancel()
                expanded.root.visibility = View.GONE
            }
        }
    }

    /**
     * Shows or hides this fragment's whole view, and also the container holding it and the sibling
     * strut.
     */
    private fun setDisplaying(value: Boolean) {
        view?.setDisplaying(value)
        updatePlayerControlStrutVisibility(value)
    }

    /**
     * Emits 30 ticks 35 ms apart, about 1.05 s in all, and moves the ring one thirtieth each tick.
     * Forward, progress goes 1/30, 2/30 … 30/30 = 1.0. In reverse the counter starts at 30, so
     * progress goes 29/30 … 0/30. The ring is visible from subscription until the sequence
     * terminates. Ticks arrive on an Rx background scheduler and are moved to the main thread
     * before touching the view.
     */
    fun showBufferProgressAnimated(reverse: Boolean) {
        val i = if (reverse) 30 else 0
        val step = if (reverse) -1 else 1
        val process = AtomicInteger(i)

        Observable.interval(35, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .take(30)
            .doOnSubscribe { expanded.holoCircularBufferProgress.visibility = View.VISIBLE }
            .doOnTerminate { expanded.holoCircularBufferProgress.visibility = View.INVISIBLE }
            .forEach { expanded.holoCircularBufferProgress.progress = process.addAndGet(step) / 30f }
    }

    /**
     * Bound to the main looper, so delayed callbacks run on the UI thread where views may be
     * changed.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Polls every 100 ms while buffering. For example, bufferedPercentage 45 shows the ring at
     * 0.45. The next poll passes show as true only if the service is started and neither playing
     * nor paused. At 100 or more the ring fills to 1.0 and hides 400 ms later, ending the polling.
     * If show is false the ring is reset to 0 and hidden. At 0 % the ring is not made visible, but
     * polling continues.
     */
    fun showLoadingIndicator(show: Boolean) {
        if (show) {
            val bp = App.getAudioService().bufferedPercentage
            val progress = bp / 100f
            if (progress >= 1.0f) {
                expanded.holoCircularBufferProgress.progress = 1.0f
                handler.postDelayed({
                    expanded.holoCircularBufferProgress.visibility = View.INVISIBLE
                }, 400)
            } else {
                if (bp != 0) {
                    expanded.holoCircularBufferProgress.visibility = View.VISIBLE
                    expanded.holoCircularBufferProgress.progress = progress
                }
                // Poll again until buffering completes
                handler.postDelayed({
                    val audioService = App.getAudioService()
                    showLoadingIndicator(
                        show = audioService.isStarted &&
                                !audioService.isPlaying &&
                                !audioService.isPaused
                    )
                }, 100)
            }
        } else {
            expanded.holoCircularBufferProgress.progress = 0f
            expanded.holoCircularBufferProgress.visibility = View.INVISIBLE
        }
    }

    private fun showLoadingIndeterminate(unit: Unit) {
    }

    fun displayExpandedPlaybackControls(display: Boolean) {
        expanded.playerControls.setDisplaying(display)
    }

    /**
     * Seek backward and forward act on the prev and next transport buttons, not on prevBtn and
     * nextBtn, which step between tracks.
     */
    fun setSeekBackwardButtonEnabled(enabled: Boolean) {
        setPlayerButtonEnabled(expanded.prev, enabled)
    }

    fun setExpandedStopButtonEnabled(enabled: Boolean) {
        setPlayerButtonEnabled(expanded.stop, enabled)
    }

    fun setExpandedPlayPauseButtonEnabled(enabled: Boolean) {
        expanded.playPause.isEnabled = enabled
    }

    /**
     * Swaps both icon and content description, so accessibility services announce the action the
     * button will perform. The tint is set again after the swap so the new drawable uses the
     * normal control color.
     */
    fun setExpandedPlayPauseButtonPlaying(playing: Boolean) {
        val icon = if (playing) R.drawable.ic_action_pause else R.drawable.ic_action_play
        val description = getString(if (playing) R.string.player_control_pause else R.string.player_control_play)

        val iconDrawable: Drawable = Ui.getMutableDrawable(resources, icon)
        expanded.playPause.setImageDrawable(iconDrawable)
        expanded.playPause.contentDescription = description

        Ui.setTint(expanded.playPause, R.color.player_control_normal)
    }

    /**
     * Traced cases: null hides the button; false shows it disabled with the disabled tint; true
     * shows it enabled.
     */
    private fun updateNextButton(nextBtnDisplaying: Boolean?) {
        val displaying = nextBtnDisplaying != null

        if (displaying) {
            expanded.nextBtn.let { setPlayerButtonEnabled(it, nextBtnDisplaying == true) }
        }

        expanded.nextBtn.isVisible = displaying
    }

    private fun updatePrevButton(prevBtnDisplaying: Boolean?) {
        val displaying = prevBtnDisplaying != null

        if (displaying) {
            expanded.prevBtn.let { setPlayerButtonEnabled(it, prevBtnDisplaying == true) }
        }

        expanded.prevBtn.isVisible = displaying
    }

    fun setSeekForwardButtonEnabled(enabled: Boolean) {
        setPlayerButtonEnabled(expanded.next, enabled)
    }

    fun setExpandedSwitchToLiveDisplaying(displaying: Boolean) {
        expanded.switchToLive.setDisplaying(displaying)
    }

    /**
     * The seek bar's fragment is taken from its container view and is changed only when its hidden
     * state differs from the request. For example, display true while hidden shows it; display
     * false while already hidden commits nothing. The separator always follows display.
     */
    fun displaySeekBarPanel(display: Boolean) {
        val seekBarFragment: SeekBarFragment = vb.expanded.seekBar.getFragment()

        if (display == seekBarFragment.isHidden) {
            childFragmentManager.commit {
                if (display) {
                    show(seekBarFragment)
                } else {
                    hide(seekBarFragment)
                }
            }
        }

        vb.expanded.seekBarSeparator.root.isVisible = display
    }

    /**
     * Gives the pressed tint on touch down and the normal tint on touch up. Returning false leaves
     * the event unconsumed, so the click listeners set in onViewCreated still fire.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setPlayerControlsTints() {
        val onTouch = View.OnTouchListener { view, event ->
            view as ImageView
            when (event.action) {
                MotionEvent.ACTION_DOWN -> Ui.setTint(view, R.color.player_control_pressed)
                MotionEvent.ACTION_UP -> Ui.setTint(view, R.color.player_control_normal)
            }
            false
        }

        expanded.playPause.setOnTouchListener(onTouch)
        expanded.stop.setOnTouchListener(onTouch)
        expanded.next.setOnTouchListener(onTouch)
        expanded.prev.setOnTouchListener(onTouch)
    }

    /**
     * Keeps the enabled flag and the tint in step, so disabled buttons look disabled.
     */
    private fun setPlayerButtonEnabled(button: ImageView, enabled: Boolean) {
        button.isEnabled = enabled
        Ui.setTint(button, if (enabled) R.color.player_control_normal else R.color.player_control_disabled)
    }

    /**
     * NONE hides the prompt; LIVE carries the channel name used in its message. Each shown prompt
     * replaces the play button's click listener, so the button runs only the current prompt's
     * action.
     */
    fun setPromptType(type: PlayerControlViewModel.PromptType) {
        when (type) {
            PlayerControlViewModel.PromptType.NONE -> promptBinding.promptPanel.visibility = View.GONE
            is PlayerControlViewModel.PromptType.LIVE -> showCollapsedPanelWithPromptForLive(type.channelName)
            PlayerControlViewModel.PromptType.ON_DEMAND -> showCollapsedPanelWithPromptForOnDemand()
        }
    }

    /**
     * A tap plays the enqueued on-demand segment through the audio service, then hides the prompt.
     */
    private fun showCollapsedPanelWithPromptForOnDemand() {
        promptBinding.promptPlayButton.setOnClickListener {
            App.getAudioService().playOnDemand(
                PlayerControlHelper.Enqueuer.enqueuedSegment,
                null,
                true
            )
            promptBinding.promptPanel.visibility = View.GONE
        }

        promptBinding.promptMessage.setText(R.string.press_play_to_start_on_demand)
        promptBinding.promptTitle.setText(R.string.nowplaying_ondemand_title)
        promptBinding.promptPanel.visibility = View.VISIBLE
    }

    /**
     * The message is formatted with the channel name, and the title is the current on-air title. A
     * tap starts the queued station and hides the prompt.
     */
    private fun showCollapsedPanelWithPromptForLive(channelName: String) {
        promptBinding.promptPlayButton.setOnClickListener {
            PlayerControlHelper.playStationForQueue()
            promptBinding.promptPanel.visibility = View.GONE
        }

        val message = resources.getString(R.string.press_play_to_start_live, channelName)
        promptBinding.promptMessage.text = message
        promptBinding.promptTitle.text = NowPlayingSmallView.getOnAirTitle()
        promptBinding.promptPanel.visibility = View.VISIBLE
    }

    companion object {
        const val TAG: String = "PlayerControlFragment"

        /**
         * Looks among this fragment's child fragments first, then among its siblings in the parent
         * manager. The first match wins, and null means neither list holds one.
         * parentFragmentManager throws if the fragment is not attached.
         */
        @JvmStatic
        fun find(fragment: Fragment): PlayerControlFragment? {
            return findInside(fragment) ?: findOutside(fragment)
        }

        private fun findInside(fragment: Fragment): PlayerControlFragment? {
            return fragment.childFragmentManager
                .fragments
                .filterIsInstance<PlayerControlFragment>()
                .firstOrNull()
        }

        private fun findOutside(fragment: Fragment): PlayerControlFragment? {
            return fragment.parentFragmentManager
                .fragments
                .filterIsInstance<PlayerControlFragment>()
                .firstOrNull()
        }

        /**
         * A started audio service allows the player regardless of the station; otherwise the
         * station decides.
         */
        fun isPlayerCanBeShown(station: Station?): Boolean {
            return App.getAudioService().isStarted || isStationCanBeShown(station)
        }

        /**
         * A station needs access and content. For example, an unauthorized user with authenticated
         * live content gets false; an authorized user whose station has no streams and no schedule
         * gets false; one stream is enough when access is granted.
         */
        fun isStationCanBeShown(station: Station?): Boolean {
            station ?: return false

            val model = App.ctx()!!.model()
            val hasAuthAccess = model.isUserAuthorized || !station.isAuthenticatedLiveContent
            val hasAnySchedule = station.hasSchedule()
            val stationIsEmpty = station.streams.isEmpty()
            return hasAuthAccess && (!stationIsEmpty || hasAnySchedule)
        }
    }

    /**
     * Container and strut change together. The container is this view's parent only if that parent
     * is a FragmentContainerView, and the strut is searched for by id in the container's parent.
     * Otherwise both lookups give null and nothing changes.
     */
    private fun updatePlayerControlStrutVisibility(show: Boolean) {
        dedicatedFragmentContainerView()?.isVisible = show
        findPlayerControlStrut()?.isVisible = show
    }

    private fun dedicatedFragmentContainerView(): FragmentContainerView? {
        return view?.parent as? FragmentContainerView
    }

    private fun findPlayerControlStrut(): View? {
        return (dedicatedFragmentContainerView()?.parent as? ViewGroup)
            ?.findViewById<View>(R.id.player_control_strut)

    }
}
