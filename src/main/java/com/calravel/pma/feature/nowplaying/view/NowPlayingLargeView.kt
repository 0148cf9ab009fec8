/*
 * Expanded now-playing panel that shows one of three panes: a live schedule ruler, a live program
 * pane, or an on-demand title. While its window is visible it registers a player callback and
 * observes the program-name and current-song LiveData, and it removes all of them when the window
 * is hidden. Player events go to onLive or onOnDemand, and both call updateVisibility to pick the
 * pane. The isPanelForScheduleLive flag is recomputed there and lets the song observer skip its
 * text writes, while setupSchedule rebuilds the ruler adapter only when the station changes.
 */
package com.calravel.pma.feature.nowplaying.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.annimon.stream.Objects
import com.calravel.App
import com.calravel.common.ktx.android.isDisplaying
import com.calravel.databinding.PlayerNowPlayingExpandedBinding
import com.calravel.messaging.GoogleServices
import com.calravel.pma.feature.main.interactor.ConfigurationRepo
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.nowplaying.view.schedule.TableAdapter
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.data.PlayerImpl
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.isScheduleLive
import com.calravel.service.ProgramDataProvider
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

class NowPlayingLargeView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

  /**
   * A view created by inflation is not injected, so the repo is pulled from the application-level
   * Hilt component through the Injection entry point.
   */
  private val cfgRepo = EntryPointAccessors.fromApplication(context, Injection::class.java).getConfigurationRepo()

  private val player = App.ctx()!!.player()

  private val audioServiceCallback = AudioServiceCallback()
  private val nowPlaying = App.ctx()!!.nowPlaying()

  private val onProgramNameChangedListener = OnProgramNameChangeListener()
  private val onCurrentSongChangedListener = OnCurrentSongChangeListener()
  /**
   * Passing this as parent attaches the inflated layout directly to this FrameLayout.
   */
  private val viewBinding: PlayerNowPlayingExpandedBinding =
    PlayerNowPlayingExpandedBinding.inflate(LayoutInflater.from(context), this)
  /**
   * Last station the ruler was configured for; setupSchedule compares against it to skip redundant
   * rebuilds.
   */
  private var station: Station? = null
  /**
   * Null until the first updateVisibility, then true only when a live station exists and its
   * schedule is live.
   */
  private var isPanelForScheduleLive: Boolean? = null

  init {
    // Selected state is what lets a TextView run a marquee when its layout asks for one.
    viewBinding.programName.isSelected = true
    viewBinding.programPeriod.isSelected = true
  }

  /**
   * observeForever is not lifecycle-aware, so registration and removal are paired on window
   * visibility to stop a hidden view from still receiving updates.
   */
  override fun onWindowVisibilityChanged(visibility: Int) {
    super.onWindowVisibilityChanged(visibility)
    when (visibility) {
      View.VISIBLE -> {
        player.addCallback(audioServiceCallback)
        // Seeds the ruler's time shift from the current player; later changes arrive through
        // onSgRewindShiftChanged. The player must be a PlayerImpl for this cast.
        viewBinding.scheduleView.shiftCurrentTimeSeconds = (player as PlayerImpl).sgRewindShiftSeconds
        // A LiveData that already holds a value delivers it at once to a new observer, so the
        // texts refresh each time the window is shown.
        nowPlaying.programName.observeForever(onProgramNameChangedListener)
        nowPlaying.currentSong.observeForever(onCurrentSongChangedListener)
      }

      View.INVISIBLE, View.GONE -> {
        player.removeCallback(audioServiceCallback)
        nowPlaying.programName.removeObserver(onProgramNameChangedListener)
        nowPlaying.currentSong.removeObserver(onCurrentSongChangedListener)
      }
    }
  }

  /**
   * This fires for changes on this view or an ancestor; on VISIBLE the panes are re-chosen from
   * the audio service's current mode.
   */
  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    when (visibility) {
      View.VISIBLE ->
        updateVisibility(App.getAudioService().isLiveMode)
      View.INVISIBLE, View.GONE -> {
      }
      else -> Log.wtf(TAG, "onVisibilityChanged: $visibility")
    }
  }

  private fun setupSchedule(station: Station) {
    // Objects.equals tolerates nulls; the same station keeps the existing adapter and header
    // colors.
    if (Objects.equals(station, this.station)) return
    this.station = station
    val config = cfgRepo.getConfigurationForStation(station.id)
    viewBinding.scheduleView.headerBackgroundColor = config.nowPlayingScheduleTimelineBgColor
    viewBinding.scheduleView.headerScaleColor = config.nowPlayingScheduleTimelineScaleColor
    viewBinding.scheduleView.headerTextColor = config.nowPlayingScheduleTimelineTextColor
    viewBinding.scheduleView.headerPointerColor = config.nowPlayingScheduleTimelineCurrTimeMarkerColor

    // A new adapter is built for each new station, bound to the shared ProgramDataProvider.
    val adapter = TableAdapter(viewBinding.scheduleView, station, ProgramDataProvider)
    viewBinding.scheduleView.adapter = adapter
  }

  /**
   * Runs updateVisibility first and then may override the ruler's visibility, so the ruler's final
   * state comes from the service flag and the schedule source.
   */
  fun onLive() {
    updateVisibility(true)
    // Leaves the visibility set by updateVisibility if no live station is known when switching to live.
    val station = NowPlayingService.identifyLiveStation() ?: return
    // Compared ignoring case, so "NONE" or "none" also hides the ruler.
    val isScheduleSourceNone = station.scheduleLiveSource.equals("None", ignoreCase = true)
    viewBinding.scheduleView.isDisplaying = NowPlayingService.isScheduleViewShowing() && !isScheduleSourceNone
  }

  /**
   * A null segment keeps the previous on-demand text but still switches to the on-demand pane.
   */
  fun onOnDemand(segment: Segment?) {
    if (null != segment) {
      setNowPlayingTextOnDemand(segment.title)
    }
    updateVisibility(false)
  }

  /**
   * Example: live, program panel disabled, station not schedule-live → ruler shown, program pane
   * hidden. Same case with a schedule-live station → program pane shown instead. Not live → both
   * live panes hidden and the on-demand text shown.
   */
  private fun updateVisibility(isLive: Boolean) {
    val station: Station? = NowPlayingService.identifyLiveStation()
    isPanelForScheduleLive = station != null && station.isScheduleLive
    val isScheduleLiveNowTurnedOn: Boolean = isPanelForScheduleLive == true
    val isProgramPanelShouldBeShowed = NowPlayingService.isProgramPanelEnabled(context) || isScheduleLiveNowTurnedOn
    var isScheduleLiveShouldBeShowed = isLive && !isProgramPanelShouldBeShowed
    var isProgramShouldBeShowed = isLive && isProgramPanelShouldBeShowed

    viewBinding.scheduleView.isDisplaying = isScheduleLiveShouldBeShowed
    viewBinding.nowPlayingProgramPane.isDisplaying = isProgramShouldBeShowed
    viewBinding.onDemandPlayingTextView.isDisplaying = !isLive

    // The ruler needs a station to build its adapter; without one, a crash report is filed and the
    // ruler is shown with whatever adapter it already had.
    if (isScheduleLiveShouldBeShowed) {
      if (station != null) {
        setupSchedule(station)
      } else {
        GoogleServices.reportCrash(IllegalStateException("Try to setup schedule ruler view with no live station set"))
      }
    }
  }


  fun isPanelForScheduleLive(): Boolean? {
    return isPanelForScheduleLive
  }

  /**
   * Outside callers can override the flag, but the next updateVisibility call overwrites it.
   */
  fun setPanelForScheduleLive(value: Boolean?) {
    isPanelForScheduleLive = value
  }

  fun setNowPlayingTextOnDemand(title: CharSequence?) {
    viewBinding.onDemandPlayingTextView.text = title
  }

  fun setNowPlayingTextLive(title: CharSequence?) {
    viewBinding.programName.text = title
    // The period is read from nowPlaying at call time, not passed in with the title.
    viewBinding.programPeriod.text = nowPlaying.programPeriod
  }

  @EntryPoint
  @InstallIn(SingletonComponent::class)
  interface Injection {
    fun getConfigurationRepo(): ConfigurationRepo
  }

  private inner class AudioServiceCallback : Player.Callback {

    override fun onSwitchToLive(station: Station?) {
      this@NowPlayingLargeView.onLive()
    }

    override fun onSwitchToOnDemand(segment: Segment?) {
      this@NowPlayingLargeView.onOnDemand(segment)
    }

    /**
     * Keeps the ruler's current-time marker in step with the player's rewind shift while the
     * callback is registered.
     */
    override fun onSgRewindShiftChanged(shiftSeconds: Int) {
      this@NowPlayingLargeView.viewBinding.scheduleView.shiftCurrentTimeSeconds = shiftSeconds
    }
  }

  private inner class OnProgramNameChangeListener : Observer<String?> {
    /**
     * The same program-name value goes to the program pane in live mode and to the on-demand text
     * otherwise.
     */
    override fun onChanged(programName: String?) =
      if (App.getAudioService().isLiveMode) setNowPlayingTextLive(programName)
      else setNowPlayingTextOnDemand(programName)
  }

  private inner class OnCurrentSongChangeListener : Observer<SongInfo?> {
    override fun onChanged(songInfo: SongInfo?) {
      // In schedule-live mode the program texts come from the program-name observer, so song
      // updates must not overwrite them.
      if (isPanelForScheduleLive() == true) return

      // A null song clears both fields to empty text.
      this@NowPlayingLargeView.viewBinding.programName.text = songInfo?.programName ?: ""
      this@NowPlayingLargeView.viewBinding.programPeriod.text = songInfo?.programPeriod ?: ""
    }
  }

  private companion object {
    const val TAG = "NowPlayingLargeView"
    const val SECONDS_IN_MINUTE = 60
  }
}
