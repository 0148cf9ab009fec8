/*
 * Backs the segment details screen. It resolves a segment from the arguments and then chooses a
 * page, an ad and audio behaviour for it. The segment is taken from the arguments or, from a
 * program id, as the first on-demand segment of the last month. Results reach the LiveData on the
 * main thread. A player listener registered at construction replaces the segment when playback
 * changes. The listener is removed in onCleared. As a lifecycle observer, the model rebuilds the
 * view on each start and clears the enqueued segment on pause.
 */
package com.calravel.pma.feature.main.presenter

import android.os.Handler
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.lang.LangUtils
import com.calravel.component.OnSegmentChangedListener
import com.calravel.pma.feature.main.logic.autoPlayMediaUseCase
import com.calravel.pma.feature.main.view.MenuFragment
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Underwriting

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import javax.inject.Inject

import org.joda.time.DateTime

class SegmentDetailsActivityViewModel @Inject constructor(
    internal val player: Player
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Page chosen by initPage: RssFeed for news-river links, WebView for every other display
     * method.
     */
    sealed class Page {
        class RssFeed(val segment: Segment) : Page()
        class WebView(val segment: Segment) : Page()
    }

    // region LiveData
    val loadingIndicator = MutableLiveData(true)
    val showPage = MutableLiveData<Page>()
    val segmentChanged = MutableLiveData<Segment>()
    val ad = MutableLiveData<Underwriting>()
    val error = MutableLiveData<Throwable>()
    // endregion

    private val hacks = Hacks()
    private val disposables = CompositeDisposable()
    private var segment: Segment? = null
    /**
     * Follows the segment the player moves to, except while the shown segment is a news-river
     * link, so an RSS page is not replaced by playback changes.
     */
    private val onSegmentChangedListener = OnSegmentChangedListener { newSegment ->
        when {
            hacks.shouldWeSkipSegmentUpdatingFromPlayer() -> return@OnSegmentChangedListener
            else -> {
                segment = newSegment
                segmentChanged.value = newSegment
                // Records that the player changed segment, for the check playSegment makes before
                // autoplaying.
                hacks.doNotAutoplayEndedPlaylistOnReenterScreen.apply {
                    segmentWasChanged = true
                }
            }
        }
    }

    init {
        player.setOnSegmentChangeListener(onSegmentChangedListener)
    }

    fun load(arguments: SegmentDetailsActivity.Arguments) {
        disposables.add(Single
            .fromCallable {
                when {
                    arguments.segment != null -> arguments.segment!!
                    // A program id of 0 means none was given. If no recent segment is found, the
                    // !! throws and the failure goes to error.
                    arguments.programId != 0 -> requestLastSegmentForProgram(arguments.programId)!!
                    else -> error("Can't find segment")
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    segment = it
                    if (it == null) {
                        Log.w(SegmentDetailsActivity.TAG, "Segment is null - skip initialization")
                    } else {
                        initView(it)
                        App.ctx()!!.metrics().openSegment(it, arguments.parentName)
                    }
                },
                error::setValue
            ))
    }

    override fun onStart(owner: LifecycleOwner) {
        // Rebuilds the page, ad and audio on every start once a segment is known; before load
        // finishes, segment is null and nothing happens.
        segment?.run(::initView)
    }

    override fun onPause(owner: LifecycleOwner) {
        // Drops the segment waiting to be played so it is not left queued after the screen is
        // paused.
        PlayerControlHelper.Enqueuer.enqueuedSegment = null
    }

    override fun onCleared() {
        disposables.clear()
        player.setOnSegmentChangeListener(null)
    }

    // region Implementation
    private fun requestLastSegmentForProgram(programId: Int): Segment? {
        // Searches the window from one month ago to now and takes the first segment of the result;
        // a null result or an empty list gives null.
        val onDemandProgramSegments = App.ctx()!!.stationCacheService().getOnDemandProgramSegments(
            programId,
            DateTime.now().minusMonths(1).toDate(),
            DateTime.now().toDate()
        )
        return when {
            onDemandProgramSegments != null && LangUtils.isNotEmpty(onDemandProgramSegments.segments) -> {
                onDemandProgramSegments.segments[0]
            }
            else -> null
        }
    }

    private fun initView(segment: Segment) {
        initPage(segment)
        initAd(segment)
        initAudio(segment)
    }

    private fun initPage(segment: Segment) {
        // Hides the loading indicator whichever page is then chosen.
        loadingIndicator.value = false
        when {
            segment.displayMethod == DisplayMethod.IN_NEWS_RIVER_LINK -> {
                showPage.value = Page.RssFeed(segment)
            }
            else -> {
                showPage.value = Page.WebView(segment)
            }
        }
    }

    private fun initAd(segment: Segment) {
        val showUnderwritingAd = Res.bool(R.bool.showNewsUnderwritingAd)
        val underwriting = App.ctx()!!.underwritingManager.segmentBannerUnderwriting
        // The ad is shown only when all three hold: a news-feed segment, the resource flag on, and
        // an underwriting banner present.
        if (segment.isNewsFeed && showUnderwritingAd && underwriting != null) {
            ad.value = underwriting
        }
    }

    private fun initAudio(segment: Segment) {
        val hasAudio = segment.hasAudio()

        // Sets on-demand visibility from hasAudio on every initView, so a segment without audio
        // also resets it.
        PlayerControlHelper.forceOnDemandVisibility(hasAudio)

        // The autoplay flag comes from a different resource for news-feed segments than for other
        // segments; autoPlayMediaUseCase then makes the decision for this segment.
        val autoplayMedia = autoPlayMediaUseCase(
            when (segment.isNewsFeed) {
                true -> Res.bool(R.bool.startNewsAudioAutomatically)
                else -> Res.bool(R.bool.startOnDemandAudioAutomatically)
            },
            segment
        )

        // Audio that is not autoplayed is enqueued instead; a segment without audio changes
        // neither playback nor the queue.
        when (hasAudio) {
            true -> when (autoplayMedia) {
                true -> playSegment(segment)
                else -> PlayerControlHelper.Enqueuer.enqueuedSegment = segment
            }
            else -> Unit
        }
    }

    private fun playSegment(segment: Segment) {
        when {
            hacks.doNotAutoplayEndedPlaylistOnReenterScreen.shouldNotPlaySegment() -> return
            else -> {
                // Handler() binds to the calling thread's looper; this runs on the main thread via
                // the load subscriber or onStart.
                player.playOnDemand(segment, null, true)
                // refresh the now-playing menu entry after a short delay
                Handler().postDelayed(
                    {
                        // Runs 1000 ms after playback is requested.
                        MenuFragment.updateNowPlayingOnDemand(segment)
                    },
                    1000
                )
            }
        }
    }
    // endregion

    // region Hacks
    inner class Hacks {

        val doNotAutoplayEndedPlaylistOnReenterScreen: DoNotAutoplayEndedPlaylistOnReenterScreen =
            DoNotAutoplayEndedPlaylistOnReenterScreen(this@SegmentDetailsActivityViewModel)

        fun shouldWeSkipSegmentUpdatingFromPlayer(): Boolean {
            return when (segment?.displayMethod) {
                DisplayMethod.IN_NEWS_RIVER_LINK -> true
                else -> false
            }
        }
    }
    // endregion
}
