/*
 * Shows a full-screen preroll ad for the Underwriting passed in the launch intent, either as video
 * or as a web view. For video, it routes the audio service's visual output into the on-screen
 * container and hides the progress bar once playback is ready. Without video but with a visual ad,
 * it fades in a web view and, when there is no audio, times the screen out. A callback closes the
 * screen when the player moves to a non-ad item, ends or fails. onDestroy detaches every callback
 * and the container attached in onCreate.
 */
package com.calravel.pma.feature.player.preroll

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.calravel.App
import com.calravel.R
import com.calravel.app.BaseActivity
import com.calravel.commons.android.app.LocalIntentStarter
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.pma.feature.main.view.UnderwritingView
import com.calravel.pma.feature.player.Player
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import com.calravel.rbm.impl.TimeUtils

class PrerollActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {
	private var underwriting: Underwriting? = null
	private var videoPlayer: Player? = null

	private var visualAd: VisualAd? = null
	private var adIsOpening = false

	override fun onCreate(savedInstanceState: Bundle?) {
		// A missing extra still calls super.onCreate before finish(), since an Activity must reach
		// super.onCreate even when it closes at once.
		underwriting = intent.getSerializableExtra(EXTRA_UNDERWRITING) as Underwriting?
		if (underwriting == null) {
			super.onCreate(savedInstanceState)
			finish()
			return
		}
		super.onCreate(savedInstanceState)
		// Stops setup if the activity is already finishing after super.onCreate.
		if (isFinishing) return

		setContentView(R.layout.activity_preroll)

		val skip = findViewById<View>(R.id.skip)
		if (underwriting!!.allowSkip) {
			skip.visibility = View.VISIBLE
			skip.setOnClickListener(this)
		}

		// closeOnItemTransition is only added for audio or video prerolls, but onDestroy removes
		// it in every case.
		if (underwriting!!.hasAudioPreroll() || underwriting!!.hasVideoPreroll()) {
			App.getAudioService().addCallback(closeOnItemTransition)
		}

		if (underwriting!!.hasVideoPreroll()) {
			// Throws if visualAds is empty, because selectProperVisual falls back to index 0.
			visualAd = selectProperVisual(underwriting!!)
			val videoContainer = findViewById<FrameLayout>(R.id.videoView)
			val player = App.getAudioService()
			videoContainer.setOnTouchListener(this)
			videoContainer.visibility = View.VISIBLE
			// The container is reset to null in onDestroy so the shared player no longer renders
			// into this activity's views.
			player.setVisualOutContainer(videoContainer)
			player.addCallback(hideProgressOnReady)
			player.setUseController(false)
			// videoPlayer is set only on the video path, so onDestroy only undoes the video setup
			// when it was done.
			videoPlayer = player
			App.ctx()!!.metrics().analytics().underwritingImpression(createUnderwritingMetrics())
		} else if (underwriting!!.hasAnyVisualAd()) {
			loadWebPage()
		}
	}

	override fun onDestroy() {
		if (videoPlayer != null) {
			videoPlayer!!.removeCallback(hideProgressOnReady)
			videoPlayer!!.setVisualOutContainer(null)
		}
		App.getAudioService().removeCallback(closeOnItemTransition)
		super.onDestroy()
	}

	override fun isAllowedToRotate(): Boolean {
		// Video prerolls may rotate; otherwise the base class decides.
		underwriting?.let { if (it.hasVideoPreroll()) return true }
		return super.isAllowedToRotate()
	}

	override fun onClick(v: View) {
		if (v.id == R.id.skip) {
			App.ctx()!!.metrics().analytics().underwritingSkip(getSkipMetrics())
			// Skipping both advances the shared audio service past the ad and closes the screen.
			App.getAudioService().skipToNext()
			finish()
		}
	}

	override fun onTouch(v: View, event: MotionEvent): Boolean {
		// Any touch event on the video container opens the ad, not only a tap; adIsOpening keeps
		// repeated events from opening it twice.
		if (v.id == R.id.videoView) {
			openAd()
			return true
		}
		return false
	}

	/**
	 * Keeps the ad view invisible until it reports loaded, then waits 1000 ms and fades it in over
	 * 2000 ms.
	 */
	private fun loadWebPage() {
		val webView = findViewById<UnderwritingView>(R.id.webView)
		webView.visibility = View.INVISIBLE
		webView.setAdType(VisualAd.Type.FULL)
		webView.setOnLoadedListener {
			// Skips the fade when the view is already visible.
			if (webView.visibility != View.VISIBLE) {
				webView.postDelayed({
					val animation = AlphaAnimation(0f, 1f)
					animation.interpolator = DecelerateInterpolator()
					animation.duration = 2000
					webView.visibility = View.VISIBLE
					webView.startAnimation(animation)
					hideProgress()
				}, 1000)
			}
		}
		// Posted so the underwriting is set on the view's message queue after the current setup
		// step.
		webView.post { webView.setUnderwriting(underwriting, "Fullscreen") }
		if (!underwriting!!.hasAudioPreroll()) {
			// Without audio, close after the display duration (10 seconds when unset)
			webView.postDelayed(::closeScreen, TimeUtils.seconds(if (underwriting!!.displayDuration == 0) 10 else underwriting!!.displayDuration))
		}
	}

	private fun openAd() {
		if (adIsOpening) return
		adIsOpening = true
		// visualAd is only set on the video path, and openAd is only reached from the video
		// container's touch handler.
		val clickUrl = visualAd!!.clickUrl
		startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)))
		App.ctx()!!.metrics().analytics().underwritingClick(createUnderwritingMetrics())
		App.getAudioService().skipToNext()
		closeScreen()
	}

	fun closeScreen() {
		finish()
	}

	fun hideProgress() {
		findViewById<View>(R.id.progress_bar).visibility = View.GONE
	}

	private fun getSkipMetrics(): UnderwritingOpParams {
		// Video skips report the chosen visual ad; web skips report the web view's selected ad,
		// whose extras may be null.
		return if (underwriting!!.hasVideoPreroll()) createUnderwritingMetrics()
		else UnderwritingOpParams(findViewById<UnderwritingView>(R.id.webView).selectedAd?.extras(), "Fullscreen", null)
	}

	private fun createUnderwritingMetrics(): UnderwritingOpParams {
		return UnderwritingOpParams(visualAd!!.extras(), "Fullscreen", null)
	}

	/**
	 * Back is ignored, so the screen closes only through skip, a tap on the ad, the timeout or the
	 * player callbacks.
	 */
	override fun onBackPressed() {}

	private inner class MediaReadyCallback : Player.Callback {
		override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
			if (state == SbtPlayer.PlaybackState.READY) hideProgress()
		}
	}

	private inner class ItemTransitionCallback : Player.Callback {
		override fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) {
			// Uses an identity check: any item whose info is not the shared AD_INFO object means
			// the ad is over.
			if (item.sbtMediaInfo !== Player.AD_INFO) closeScreen()
		}

		override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
			if (state == SbtPlayer.PlaybackState.ENDED) closeScreen()
		}

		override fun onError(error: SbtPlayerException) {
			// On a player error, skips past the ad before closing so playback does not stay on the
			// failed item.
			App.getAudioService().skipToNext()
			closeScreen()
		}
	}

	/**
	 * Both callbacks are created with the instance, so the same objects can be added in onCreate
	 * and removed in onDestroy.
	 */
	private val hideProgressOnReady: Player.Callback = MediaReadyCallback()

	private val closeOnItemTransition: Player.Callback = ItemTransitionCallback()

	companion object {
		private const val EXTRA_UNDERWRITING = "com.calravel.extra.UNDERWRITING"
		private const val TAG = "PrerollActivity"

		@JvmStatic
		fun starter(underwriting: Underwriting?): LocalIntentStarter {
			val intent = Intent().putExtra(EXTRA_UNDERWRITING, underwriting)
			return LocalIntentStarter(PrerollActivity::class.java, intent)
		}

		// Returns the first ad marked full, else the first ad in the list.
		fun selectProperVisual(underwriting: Underwriting): VisualAd {
			for (ad in underwriting.visualAds) {
				if (ad.isFull) return ad
			}
			return underwriting.visualAds[0]
		}
	}
}
