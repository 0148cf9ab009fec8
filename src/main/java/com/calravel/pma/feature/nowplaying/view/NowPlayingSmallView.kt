/*
 * Collapsed now-playing strip with an on-air title line above the now-playing text. While its
 * window is visible it observes the program name, and each value goes through setNowPlayingText.
 * That method first recomputes the on-air title from the audio service's mode and the live
 * station, then sets the text. The title logic sits in the companion, so it can be called without
 * a view instance.
 */
package com.calravel.pma.feature.nowplaying.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.databinding.PlayerNowPlayingCollapsedBinding
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService

class NowPlayingSmallView : LinearLayout {

  /**
   * Property initializers run after the super constructor and before each secondary constructor
   * body, so context is already available here.
   */
  private val viewBinding = PlayerNowPlayingCollapsedBinding.inflate(LayoutInflater.from(context), this)
  private val nowPlaying = App.ctx()!!.nowPlaying()
  private val onProgramNameChangeListener = OnProgramNameChangeListener()

  private inner class OnProgramNameChangeListener : Observer<String?> {
    override fun onChanged(value: String?) = setNowPlayingText(value)
  }

  protected override fun onWindowVisibilityChanged(visibility: Int) {
    super.onWindowVisibilityChanged(visibility)
    // In layout-editor preview no observer is attached.
    if (isInEditMode) return
    when (visibility) {
      View.VISIBLE -> nowPlaying.programName.observeForever(this.onProgramNameChangeListener)

      View.INVISIBLE, View.GONE ->
        nowPlaying.programName.removeObserver(this.onProgramNameChangeListener)

    }
  }

  /**
   * The constructor body runs after super has applied XML attributes, so vertical orientation
   * always wins over any orientation set in XML.
   */
  constructor(context: Context) : super(context) {
    orientation = VERTICAL
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    orientation = VERTICAL
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    orientation = VERTICAL
  }

  private fun setNowPlayingTitleText(nowPlayingTitle: CharSequence?) {
    // Null or empty input hides the title with GONE; the previous text stays on the view but is
    // not shown.
    val isTitleSet = nowPlayingTitle.isNeitherNullNorEmpty()
    if (isTitleSet) {
      viewBinding.onAirNowTextView.setText(nowPlayingTitle)
    }
    viewBinding.onAirNowTextView.setVisibility(if (isTitleSet) View.VISIBLE else View.GONE)
  }

  fun setNowPlayingText(text: CharSequence?) {
    // The title is refreshed on every text update, so a live/on-demand switch shows on the next
    // program-name change.
    updateOnAirTitle()
    viewBinding.nowPlayingTextView.setText(text)
  }

  fun setNowPlayingTextColor(color: Int) {
    viewBinding.nowPlayingTextView.setTextColor(color)
  }

  fun setOnAirTextColor(color: Int) {
    viewBinding.onAirNowTextView.setTextColor(color)
  }

  private fun updateOnAirTitle() = setNowPlayingTitleText(getOnAirTitle())

  companion object {

    private const val TAG = "NowPlayingSmallView"

    // Live with a "PBSSchedule" source (any case) gives the TV format filled with the station
    // name, or an empty string if that format is empty. Any other live station gives the radio
    // text with its name, and no station gives the radio text with an empty name. Otherwise it
    // returns the on-demand title.
    fun getOnAirTitle(): String {
      return if (App.getAudioService().isLiveMode) {
        val station = NowPlayingService.identifyLiveStation()
        var titleText = ""
        if (station != null && "PBSSchedule".equals(station.scheduleLiveSource, ignoreCase = true)) {
          val tvTitleFormat: String? = Res.str(R.string.tv_station_on_air_text)
          if (!tvTitleFormat.isNullOrEmpty()) titleText = String.format(tvTitleFormat, station.name)
        } else if (station != null) titleText = Res.str(R.string.radio_station_on_air_text, station.name)
        else titleText = Res.str(R.string.radio_station_on_air_text, "")

        titleText
      }

      else {
        Res.str(R.string.nowplaying_ondemand_title)
      }
    }
  }
}
