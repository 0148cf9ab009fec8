/*
 * Hosts a video player inside a layout that has a cover image, a play icon, a video container, a
 * progress bar, a top panel and a share icon, and switches their visibility as playback moves on.
 * A Player is attached through registerPlayer, which hands it the video container and subscribes
 * MyPlayerCallback. After that, state changes hide the progress bar and decide again whether the
 * top panel shows. The top panel is shown on start and on each tap on the video, and fades out
 * 4000 ms later. It stays hidden while the underlying local player is a YouTube iframe.
 */
package com.calravel.pma.feature.player.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastButtonFactory
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.player.SbtPlayer
import com.calravel.player.local.SbtPlayerLocal
import com.calravel.player.local.SbtPlayerYoutubeIframe
import com.calravel.player.remote.cast.CastHelper
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.pma.feature.player.Player

class VideoPlayerView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val cover: ImageView
    private val playIcon: ImageView
    private val videoView: FrameLayout
    private val topPanel: View
    private val progressBar: View
    private val shareIcon: ImageView

    var onPlayIconClickListener: (() -> Unit)? = null

    private var player: Player? = null
    /**
     * Created once in init and reused, so removeCallback in unregisterPlayer gets the same
     * instance that addCallback received.
     */
    private val playerListener: Player.Callback

    init {
        FrameLayout.inflate(context, R.layout.view_videoplayer, this)

        cover = findViewById(R.id.coverImage)
        playIcon = findViewById(R.id.playIcon)
        videoView = findViewById(R.id.videoView)
        topPanel = findViewById(R.id.topPanel)
        progressBar = findViewById(R.id.progressBar)
        shareIcon = findViewById(R.id.shareIcon)

        playIcon.setOnClickListener {
            onPlayIconClick()
        }

        // The click listener and the top panel are stored as tags under SbtPlayer keys on the
        // container, so they travel with the view that registerPlayer passes to
        // setVisualOutContainer.
        videoView.setTag(
            SbtPlayer.VIEW_TAG_CONTAINER_LISTENER,
            OnClickListener {
                onVideoViewClick()
            }
        )

        videoView.setTag(SbtPlayer.VIEW_TAG_TOP_PANEL_VIEW, topPanel)

        playerListener = MyPlayerCallback()

        // The route button is wired to Cast only when CastHelper reports Cast as usable;
        // setDisplayCast only toggles its visibility.
        if (CastHelper.isCastOk()) {
            val button = findViewById<MediaRouteButton>(R.id.media_route_button)
            CastButtonFactory.setUpMediaRouteButton(context.applicationContext, button)
        }

        showTopPanel()
    }

    private fun handler(): Handler {
        // The view's own handler is null while the view is detached, so a main-looper Handler is
        // built instead, and posting still works during init.
        return if (handler == null) Handler(Looper.getMainLooper()) else handler
    }

    private fun onVideoViewClick() {
        showTopPanel()
    }

    private fun showTopPanel() {
        topPanel.setDisplaying(true)

        val showTime = 4000
        // Each call posts a fresh fade-out 4000 ms later.
        handler().postDelayed({ hideTopPanel() }, showTime.toLong())
    }

    private fun hideTopPanel() {
        // The panel is set to GONE only when the fade ends, so it stays visible while it fades.
        val animation = AnimationUtils.loadAnimation(topPanel.context, android.R.anim.fade_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                topPanel.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        topPanel.startAnimation(animation)
    }

    fun setCoverImage(imageUrl: String?) {
        // The URL is turned into a 16:9 resizer URI, or null, before ImageLoader loads it into the
        // cover.
        val imageUri = Resizer.createResizerUriOrNull(imageUrl, Size.Ratio16x9)
        ImageLoader.getInstance().displayImage(imageUri, cover)
    }

    fun registerPlayer(newPlayer: Player) {
        // Registering the same instance again does nothing, so the callback is never added twice.
        if (this.player == newPlayer) {
            return
        }

        // The previous player gives up the container and the callback before the new one takes
        // them.
        unregisterPlayer()

        player = newPlayer

        // Runs after player is set, so the YouTube check looks at the new player.
        ensureTopPanelVisibility()

        newPlayer.setVisualOutContainer(videoView)

        newPlayer.addCallback(playerListener)
    }

    fun unregisterPlayer() {
        player?.let {
            it.setVisualOutContainer(null)
            it.removeCallback(playerListener)
        }
        player = null
    }

    /** Hide the cover image and the "play" icon. */
    fun hideCoverPanel() {
        cover.visibility = View.GONE
        playIcon.visibility = View.GONE
    }

    /** Show image overlay with "play" icon. */
    fun showCoverPanel() {
        cover.visibility = View.VISIBLE
        playIcon.visibility = View.VISIBLE
    }

    fun hideVideoPanel() {
        videoView.visibility = View.GONE
        progressBar.visibility = View.GONE
    }

    fun showVideo() {
        videoView.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
    }

    fun setDisplayCast(castHelperIsEnabled: Boolean) {
        findViewById<View>(R.id.media_route_button)?.setDisplaying(castHelperIsEnabled)
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    fun ensureTopPanelVisibility() {
        // The panel is hidden for YouTube-backed players and shown for any other player, and also
        // when there is no player.
        topPanel.setDisplaying(!isYouTube(player))
    }

    /** If it's `null` then hide the button, showing otherwise. */
    fun setShareIconAction(action: Runnable?) {
        if (action != null) {
            shareIcon.visibility = View.VISIBLE
            shareIcon.setOnClickListener { action.run() }
        } else {
            shareIcon.visibility = View.GONE
            shareIcon.setOnClickListener(null)
        }
    }

    private fun onPlayIconClick() {
        playIcon.visibility = View.GONE

        // The play icon always hides, and the cover and video switch only when playback will be
        // local. The listener is notified in every case.
        player?.let {
            val remoteSession = it.isRemoteSessionEnabled

            // Show the video only if no remote session
            if (!remoteSession) {
                cover.visibility = View.GONE
                showVideo()
            }
        } ?: run {
            // No player yet, so there is no remote session either
            cover.visibility = View.GONE
            showVideo()
        }

        onPlayIconClickListener?.invoke()
    }

    inner class MyPlayerCallback : Player.Callback {
        override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
            // READY and PREPARING are handled the same way, and any other state is ignored.
            if (state == SbtPlayer.PlaybackState.READY) {
                hideProgress()
                ensureTopPanelVisibility()
            } else if (state == SbtPlayer.PlaybackState.PREPARING) {
                hideProgress()
                ensureTopPanelVisibility()
            }
        }
    }

    companion object {

        @Deprecated("Don't use. See {@linkplain Player#getUnderlyingLocalPlayer() why}.")
        fun isYouTube(player: Player?): Boolean {
            // Returns false when there is no player or no underlying local player.
            return player?.underlyingLocalPlayer?.let { this.isYouTube(it) } == true
        }

        private fun isYouTube(player: SbtPlayer?): Boolean {
            // Unwraps nested SbtPlayerLocal wrappers until a non-wrapper is reached. For example,
            // a local wrapper around an SbtPlayerYoutubeIframe yields true, and a null inner
            // player yields false.
            return if (player is SbtPlayerLocal) isYouTube(player.player) else  player is SbtPlayerYoutubeIframe
        }
    }

    /**
     * The shorter constructors fill in null attributes and zero style values, then defer to the
     * primary one.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)
}
