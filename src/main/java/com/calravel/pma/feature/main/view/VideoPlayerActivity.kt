/*
 * Screen that plays one video through the injected Player, with its image, texts and share button.
 * onCreate reads Arguments from the Intent extras, fills the views and starts a PBS Passport check
 * on a background thread. The check's result decides the outcome: access starts playback when
 * autoplay is set or the play button is tapped, a login requirement opens the login screen, and
 * denial shows a toast. Both of those outcomes close the screen. onDestroy disposes the pending
 * check and, if playback started, stops the player and detaches it from the container.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.os.delegate
import com.calravel.pma.core.navigation.AppNavigator
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.pma.feature.pbs.passport.LoginActivity
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pma.feature.pbs.passport.PbsPassportManager.AccessState
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.share.presenter.ShareVideoNavigationRequest
import com.calravel.player.SbtMediaInfo
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.rbm.data.Segment
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Inject

/**
 * Plays one video through the app's [Player] (ExoPlayer, Vimeo or YouTube, as the URL asks) in
 * this screen, with its title, subtitle, collection and description below it. A video that needs
 * PBS Passport plays only once the membership check grants access.
 */
@AndroidEntryPoint
class VideoPlayerActivity : Hilt_VideoPlayerActivity() {

    /**
     * Filled by the base class's injection once a Context is available, so these fields are ready
     * after super.onCreate.
     */
    @Inject
    lateinit var pbsPassportManager: PbsPassportManager

    @Inject
    lateinit var player: Player

    /**
     * Built from the Intent extras; with no extras, an empty bundle gives every field its default.
     */
    private lateinit var args: Arguments
    private lateinit var container: ViewGroup
    private lateinit var playButton: View
    /**
     * Kept so onDestroy can dispose it, preventing a late result from calling onAccess on a
     * destroyed screen.
     */
    private var accessCheck: Disposable? = null
    /**
     * Gate for play(): nothing plays until the Passport check grants access.
     */
    private var accessGranted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        args = Arguments(intent.extras ?: Bundle())
        setChildSecurityCheckEnabled(args.childSecurity)
        super.onCreate(savedInstanceState)
        // If the screen is already finishing after super.onCreate, no views are set up and no
        // access check starts.
        if (isFinishing) {
            return
        }
        setContentView(R.layout.activity_video_player)
        container = requireViewById(R.id.video_container)
        playButton = requireViewById(R.id.video_play)
        playButton.setOnClickListener { play() }
        requireViewById<View>(R.id.video_share).apply {
            // With no share URL the share button is hidden.
            visibility = if (args.shareUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { share() }
        }
        bindText(R.id.video_title, args.videoTitle)
        bindText(R.id.video_subtitle, args.videoSubtitle)
        bindText(R.id.video_collection, args.videoCollection)
        bindText(R.id.video_description, args.description)
        args.imageUrl?.takeIf { it.isNotEmpty() }?.let {
            ImageLoader.getInstance().displayImage(it, requireViewById<ImageView>(R.id.video_image))
        }
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            // The collection name is preferred as the title, falling back to the video title.
            it.title = args.videoCollection ?: args.videoTitle
        }
        // Fullscreen hides the info panel, action bar and system bars, and lets the content draw
        // behind the bars.
        if (args.fullscreen) {
            requireViewById<View>(R.id.video_info).visibility = View.GONE
            supportActionBar?.hide()
            WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        setNavigator(AppNavigator(this, -1))
        // Started last because a granted result may call play(), which needs the views bound
        // above.
        checkAccess()
    }

    private fun bindText(id: Int, text: CharSequence?) {
        requireViewById<TextView>(id).apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun checkAccess() {
        // The Passport lookup runs on the IO scheduler and its result comes back on the main
        // thread.
        accessCheck = Single.fromCallable { pbsPassportManager.resolvePassportAccess(args.passport) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onAccess) { error ->
                Log.e(TAG, "Passport check failed", error)
                // Any error in the check is handled as a denial, so the screen shows the toast and
                // closes.
                onAccess(AccessState.ACCESS_DENIED)
            }
    }

    private fun onAccess(state: AccessState) {
        when (state) {
            AccessState.ACCESS_GRANTED -> {
                accessGranted = true
                // Without autoplay the user starts playback with the play button.
                if (args.autoplay) play()
            }
            AccessState.LOGIN_REQUIRED -> {
                LoginActivity.start(this)
                // The screen closes once the login screen opens; the user must reopen the video
                // after logging in.
                finish()
            }
            AccessState.ACCESS_DENIED -> {
                Toast.makeText(this, R.string.video_player_passport_denied, Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    private fun play() {
        val url = args.videoUrl
        // A tap on the play button before the check grants access, or with no video URL, does
        // nothing.
        if (!accessGranted || url.isNullOrEmpty()) {
            return
        }
        // Hiding the button also marks that playback started, which onDestroy relies on.
        playButton.visibility = View.GONE
        requireViewById<View>(R.id.video_image).visibility = View.GONE
        player.setVisualOutContainer(container)
        player.setUseController(true)
        // Metadata entries with null values are dropped. For example, {a=1, b=null} becomes {a=1}.
        player.playVideo(
            SbtMediaItem(
                originalUri = Uri.parse(url),
                contentType = SbtMediaSource.ContentType.ITEM_VIDEO,
                sbtMediaInfo = SbtMediaInfo(
                    url = url,
                    isLive = false,
                    title = args.videoTitle,
                    subtitle = args.videoSubtitle,
                    description = args.description,
                    imageUri = args.imageUrl?.takeIf { it.isNotEmpty() }?.let(Uri::parse),
                ),
                adTagUri = args.adTagUri,
                metadata = args.metadata.orEmpty().filterValues { it != null }.mapValues { it.value as Any },
                originalUrlForCast = args.videoUrlForCast,
            )
        )
    }

    private fun share() {
        App.ctx().navigation.router.navigate(ShareVideoNavigationRequest(args.videoTitle, args.shareUrl))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home button closes the screen instead of navigating up.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        accessCheck?.dispose()
        // Only a started video is stopped. The isInitialized checks cover a screen that finished
        // before its views or player were set, and a gone play button together with access means
        // play() ran.
        if (::player.isInitialized && ::container.isInitialized && accessGranted && playButton.visibility == View.GONE) {
            // The video stops with its screen; the player gives up the views it drew into.
            player.stop()
            player.setVisualOutContainer(null)
        }
        super.onDestroy()
    }

    /**
     * What the screen shows and plays, kept in a Bundle so it travels as the Intent's extras.
     */
    class Arguments(val bundle: Bundle = Bundle()) {
        /**
         * Each property reads and writes its own entry in the bundle, and the value in the
         * delegate call is its default.
         */
        var segment: Segment? by bundle.delegate(null)
        var imageUrl: String? by bundle.delegate(null)
        var description: CharSequence? by bundle.delegate(null)
        var videoUrl: String? by bundle.delegate(null)
        var videoUrlForCast: String? by bundle.delegate(null)
        var videoTitle: String? by bundle.delegate(null)
        var videoSubtitle: String? by bundle.delegate(null)
        var videoCollection: String? by bundle.delegate(null)
        var shareUrl: String? by bundle.delegate(null)
        var parentName: String? by bundle.delegate(null)
        var parentType: String? by bundle.delegate(null)
        var adTagUri: Uri? by bundle.delegate(null)
        /**
         * The map is stored as a HashMap copy, so later changes to the caller's map do not reach
         * the bundle.
         */
        var metadata: Map<String, String?>? by bundle.delegate(null, store = { it?.let { map -> HashMap(map) } })
        var chapters: LongArray? by bundle.delegate(null)
        var metrics: ShowActivity.MetricsBundle? by bundle.delegate(null)

        /** Whether the screen checks child security (off for content made for kids). */
        var childSecurity: Boolean by bundle.delegate(true)
        /**
         * When true, playback starts as soon as access is granted.
         */
        var autoplay: Boolean by bundle.delegate(false)
        var fullscreen: Boolean by bundle.delegate(false)

        /** Whether the video needs a PBS Passport membership. */
        var passport: Boolean by bundle.delegate(false)

        fun start(ctx: Context) {
            val intent = Intent(ctx, VideoPlayerActivity::class.java).putExtras(bundle)
            // A Context that is not an Activity cannot start an activity without
            // FLAG_ACTIVITY_NEW_TASK.
            if (ctx !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }

        fun startWithPassportCheck(ctx: Context, passport: Boolean) {
            // Sets the Passport requirement on these arguments before starting, so it travels in
            // the extras.
            this.passport = passport
            start(ctx)
        }
    }

    companion object {
        private const val TAG = "VideoPlayerActivity"
    }
}
