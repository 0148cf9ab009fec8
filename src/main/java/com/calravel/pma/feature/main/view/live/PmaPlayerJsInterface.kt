package com.calravel.pma.feature.main.view.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.calravel.App
import com.calravel.commons.serialization.SerDes
import com.calravel.player.SbtPlayer
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.entity.SongInfoMapper
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.share.view.ShareMethod
import com.calravel.pma.feature.share.view.ShareMethods
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * JavaScript interface for PMA's HTML5 player.
 */
class PmaPlayerJsInterface private constructor(
    private val context: Context,
    internal val player: Player,
    private val eval: (js: String) -> Unit
) {

    companion object {
        const val INTERFACE_NAME = "PmaAndroidPlayer"
        const val TAG = "PmaAndroidPlayer"

        /**
         * Installs the JavaScript interface to the given WebView and return [PmaPlayerJsInterface] instance.
         */
        fun installIn(webView: WebView): PmaPlayerJsInterface {
            val context = webView.context
            val app = App.ctx()!!
            val player = app.player()

            // The context comes from the WebView, not the application, so share screens start from
            // the hosting UI.
            val jsInterface = PmaPlayerJsInterface(context, player) { js ->
                webView.evaluateJavascript(js, null)
            }
            webView.addJavascriptInterface(jsInterface, INTERFACE_NAME)
            return jsInterface
        }
    }

    @Serializable
    data class PlayableObject(
        val title: String? = null,
        val programTitle: String? = null,
        val mediaUrl: String? = null,
        val linkToContent: String? = null
    )

    @Serializable
    data class ShareableObject(
        val title: String? = null,
        val programTitle: String? = null,
        val linkToContent: String? = null,
        val provider: Provider? = null,
        val fullShareText: String? = null
    ) {
        enum class Provider { sms, email, facebook, twitter, generic }
    }

    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * encodeDefaults writes null-valued defaulted fields when encoding. Decoding still accepts
     * objects that omit any of them.
     */
    internal val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }

    private val playerCallback = object : Player.Callback {
        override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
            updateStateOfPlayer()

            // Live now-playing updates come from the playlist broadcast instead, so here only
            // on-demand playback refreshes them.
            if (player.isPlayingOnDemand()) {
                updateNowPlayingInfo()
            }
        }
    }

    /**
     * Playlist broadcasts feed live now-playing updates only. While on-demand audio is playing
     * they are ignored, so they do not overwrite the segment's titles.
     */
    private val playlistUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // On-demand now playing updates come from the player callback
            if (player.isPlayingOnDemand()) {
                return
            }

            updateNowPlayingInfo()
        }
    }

    /**
     * Starts the (last) live stream.
     * You should call [play] with a valid segment data object to start an on-demand playback.
     */
    @JavascriptInterface
    fun play() {
        onUi {
            player.playLive()
        }
    }

    /**
     * Starts on-demand playback.
     */
    @JavascriptInterface
    fun play(jsonRaw: String) {
        onUi {
            // Unknown keys are ignored. Malformed JSON makes decoding throw, so the call is logged
            // and dropped.
            val playable = try {
                json.decodeFromString(PlayableObject.serializer(), jsonRaw)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "play: invalid object", e)
                return@onUi
            }
            player.playOnDemand(playable)
        }
    }

    /**
     * Pauses current live or on-demand playback
     */
    @JavascriptInterface
    fun pause() {
        onUi { player.pause() }
    }

    /**
     * Stops current live or on-demand playback
     */
    @JavascriptInterface
    fun stop() {
        onUi { player.stop() }
    }

    /**
     * Updates the Now Playing info of the player, but does not return any result.
     * It will cause the client side to call [onChangeNowPlaying].
     */
    @JavascriptInterface
    fun updateNowPlayingInfo() {
        onUi {
            val nowPlaying = nowPlayingInfo()
            val nowPlayingMap = SongInfoMapper.toMap(nowPlaying)
            val json = SerDes.JSON.get().serialize(nowPlayingMap) ?: "{}"
            onChangeNowPlaying(json)
        }
    }

    /**
     * Updates the player state and loaded content URL, but does not return any result.
     * It will cause the client side to call [onChangeState]
     */
    @JavascriptInterface
    fun updateStateOfPlayer() {
        onUi {
            // Order matters here because the checks may overlap. A playing player is reported as
            // "play" even if it also counts as started, and "loading" covers a started player that
            // is neither playing nor paused.
            val state = when {
                player.isPlaying -> "play"
                player.isPaused -> "pause"
                player.isStarted -> "loading"
                else -> "idle"
            }

            val url = when {
                player.isLiveMode -> player.station!!.defaultStream?.url
                player.isOnDemandMode -> player.segment!!.audioUrl
                else -> null
            }

            onChangeState(state, url)
        }
    }

    /**
     * Fired when the player states changes.
     *
     * @param state Player state. Value is in (play, loading, pause, idle)
     * @param url Loaded stream or segment URL
     */
    fun onChangeState(state: String, url: String?) {
        val jsState = escapeString(state)
        // A null URL becomes the literal null rather than a quoted string, so page code can test
        // for it directly.
        val jsUrl = escapeString(url)

        // The state property is assigned before the callback runs, so a page handler that reads
        // PmaAndroidPlayer.state inside onChangeState already sees the new value.
        eval("$INTERFACE_NAME.state = $jsState")
        callPropFun("onChangeState", "$jsState, $jsUrl")
    }

    /**
     * Fired when the now playing info changes.
     *
     * @param npJson Serialized JSON object of `nowPlaying` object
     */
    fun onChangeNowPlaying(npJson: String) {
        // npJson is inserted as a raw JavaScript expression rather than quoted. This only works
        // because it is serialized JSON, and an empty map falls back to "{}".
        eval("$INTERFACE_NAME.nowPlaying = $npJson")
        callPropFun("onChangeNowPlaying", npJson)
    }

    /**
     * This must be paired with disconnect. Calling it twice adds the callback and receiver twice,
     * which makes every event fire twice.
     */
    fun connect() {
        player.addCallback(playerCallback)
        App.ctx()?.registerLocalReceiver(playlistUpdateReceiver, "com.calravel.updateplaylistbroadcast")
    }

    fun disconnect() {
        player.removeCallback(playerCallback)
        App.ctx()?.unregisterLocalReceiver(playlistUpdateReceiver)
    }

    /**
     * Shares a JSON serialized object using one of [ShareMethod].
     */
    @JavascriptInterface
    fun shareMedia(jsonRaw: String) {
        onUi {
            val shObj = try {
                json.decodeFromString(ShareableObject.serializer(), jsonRaw)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "shareMedia: invalid object", e)
                return@onUi
            }
            val shMethod = shObj.provider.findShareMethod()
            // Sharing requires a current station. The call throws on the UI thread if none is set.
            val station = player.station
            shMethod.shareOnDemand(
                context,
                station,
                shObj.title ?: "",
                shObj.programTitle ?: "",
                shObj.linkToContent,
                message = shObj.fullShareText
            )
        }
    }

    /**
     * A provider that is missing or null in the page's JSON falls back to the generic share
     * method.
     */
    private fun ShareableObject.Provider?.findShareMethod(): ShareMethod = when (this) {
        null -> {
            Log.w(TAG, "shareMedia: provider unknown, 'generic' is used")
            ShareMethods.GENERIC
        }
        ShareableObject.Provider.sms -> ShareMethods.SMS
        ShareableObject.Provider.email -> ShareMethods.EMAIL
        ShareableObject.Provider.facebook -> ShareMethods.FACEBOOK
        ShareableObject.Provider.twitter -> ShareMethods.TWITTER
        ShareableObject.Provider.generic -> ShareMethods.GENERIC
    }

    /**
     * On-demand mode alone is not enough. An idle on-demand player counts as live for now-playing
     * purposes, so the playlist broadcast updates it again.
     */
    internal fun Player.isPlayingOnDemand(): Boolean =
        isOnDemandMode && playbackState != SbtPlayer.PlaybackState.IDLE

    /**
     * Plays what the page describes as an on-demand item, at once.
     */
    private fun Player.playOnDemand(playable: PlayableObject) {
        val segment = Segment().apply {
            title = playable.title ?: ""
            audioUrl = playable.mediaUrl
            url = playable.linkToContent
            program = playable.programTitle?.let { programTitle -> Program().apply { title = programTitle } }
        }
        playOnDemand(segment, null, true)
    }

    private fun nowPlayingForOnDemand(): SongInfo {
        return SongInfo().also {
            it.trackName = player.segment!!.title
            it.programName = player.segment!!.program?.title ?: ""
        }
    }

    private fun nowPlayingInfo(): SongInfo =
        if (player.isPlayingOnDemand()) nowPlayingForOnDemand() else nowPlayingForLive()

    private fun nowPlayingForLive(): SongInfo {
        // Live now-playing requires a current station. If no recent song is cached, the station
        // name and program name are used instead, and each becomes "" when absent.
        val station = player.station
        return PlaylistDatasource.getMostRecentSong(station!!.id) ?: SongInfo().also {
            it.trackName = station.name
            it.programName = App.ctx()?.nowPlaying()?.programName?.value ?: ""
        }
    }

    private fun callPropFun(name: String, args: String) {
        val jsFn = "$INTERFACE_NAME.$name($args)"
        eval.invoke(jsFn)
    }

    /**
     * Turns the string into a JavaScript string literal, or `null`.
     */
    private fun escapeString(string: String?): String = when (string) {
        // JSONObject.quote escapes quotes, backslashes and control characters, so the result can
        // be spliced into evaluated script. For example, a"b becomes "a\"b".
        null -> "null"
        else -> JSONObject.quote(string)
    }

    /**
     * JavaScript interface methods run on a WebView binder thread, not the main thread. Every
     * player call and every evaluateJavascript call is therefore posted to the main looper, and
     * the bridge methods return before the work is done.
     */
    private fun onUi(block: () -> Unit) {
        uiHandler.post { block() }
    }
}
