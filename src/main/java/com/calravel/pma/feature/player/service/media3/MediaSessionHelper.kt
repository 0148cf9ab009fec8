/*
 * Builds one media library session around the injected Player and answers its callbacks. The
 * player is wrapped in PmaPlayerWrapper together with pmaMediaUriDispatcher, so playback and
 * browsing use the same dispatcher over PmaBrowserUriRequestHandler. Browsing starts at
 * rootMediaItem, and each child request goes to the dispatcher with the parent id. The two enum
 * buttons are granted as session commands on connect, laid out on the session, and turned into
 * seekBack or seekForward when pressed.
 */
package com.calravel.pma.feature.player.service.media3

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.CommandButton
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSession.MediaItemsWithStartPosition
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.calravel.R
import com.calravel.pma.StationService
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.service.common.BrowserUriRequestMapping
import com.calravel.pma.feature.player.service.dispatcher.UriDispatcher
import com.calravel.pma.feature.player.view.PmaMediaNotificationManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MediaSessionHelper @Inject constructor(
    @ApplicationContext context: Context,
    player: Player,
    stationService: StationService,
    pmaMediaNotificationManager: PmaMediaNotificationManager
) {
    /**
     * Each entry builds its button's SessionCommand from the same action string it stores in
     * customAction, so onCustomCommand can recognise a press by comparing strings.
     */
    enum class NotificationPlayerCustomCommandButton(
        val customAction: String,
        val commandButton: CommandButton
    ) {
        REWIND(
            CUSTOM_COMMAND_REWIND_ACTION_ID,
            CommandButton.Builder()
                .setDisplayName("Rewind")
                .setSessionCommand(SessionCommand(CUSTOM_COMMAND_REWIND_ACTION_ID, Bundle()))
                .setIconResId(R.drawable.ic_player_rewind_10)
                .build()
        ),
        FORWARD(
            CUSTOM_COMMAND_FORWARD_ACTION_ID,
            CommandButton.Builder()
                .setDisplayName("Forward")
                .setSessionCommand(SessionCommand(CUSTOM_COMMAND_FORWARD_ACTION_ID, Bundle()))
                .setIconResId(R.drawable.ic_player_fast_forward_30)
                .build()
        )
    }

    inner class PmaSessionCallback : MediaLibrarySession.Callback {
        @OptIn(UnstableApi::class)
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            // Starts from the library's default accepted result, which fixes the session and
            // player commands a controller gets before the custom ones are added.
            val sessionCommandsResult = super.onConnect(session, controller)
            val sessionCommandsBuilder = sessionCommandsResult.availableSessionCommands.buildUpon()
            for (commandButton in notificationPlayerCustomCommandButtons) {
                commandButton.sessionCommand?.let {
                    sessionCommandsBuilder.add(it)
                }
            }
            // Player commands pass through unchanged; only session commands are widened, so that
            // layout button presses reach onCustomCommand.
            return MediaSession.ConnectionResult.accept(
                sessionCommandsBuilder.build(),
                sessionCommandsResult.availablePlayerCommands
            )
        }

        override fun onPostConnect(session: MediaSession, controller: MediaSession.ControllerInfo) {
            super.onPostConnect(session, controller)
            // The layout is set again for each controller once it is connected; the list comes
            // from the two enum entries, so it is not empty.
            if (notificationPlayerCustomCommandButtons.isNotEmpty()) {
                session.setCustomLayout(notificationPlayerCustomCommandButtons)
            }
        }

        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle
        ): ListenableFuture<SessionResult> {
            // The two checks are independent; an action matching neither leaves the player alone
            // and is still answered with RESULT_SUCCESS.
            if (customCommand.customAction == NotificationPlayerCustomCommandButton.REWIND.customAction) {
                session.player.seekBack()
            }
            if (customCommand.customAction == NotificationPlayerCustomCommandButton.FORWARD.customAction) {
                session.player.seekForward()
            }
            return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
        }

        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> {
            return Futures.immediateFuture(
                LibraryResult.ofItem(rootMediaItem, null)
            )
        }

        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // page and pageSize are not used: the dispatcher resolves parentId alone, and the
            // returned future carries the whole child list, an empty list or an error result.
            return pmaMediaUriDispatcher.requestMediaItems(parentId)
        }

        override fun onSetMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: List<MediaItem>,
            startIndex: Int,
            startPositionMs: Long
        ): ListenableFuture<MediaItemsWithStartPosition> {
            // Items are handed back unchanged with the caller's start index and position; nothing
            // is resolved here.
            return Futures.immediateFuture(
                MediaItemsWithStartPosition(mediaItems, startIndex, startPositionMs)
            )
        }
    }

    internal val pmaMediaUriDispatcher: PmaMediaUriDispatcher =
        PmaMediaUriDispatcher(
            UriDispatcher.Mapping(
                BrowserUriRequestMapping::class.java,
                PmaBrowserUriRequestHandler(stationService)
            ),
            Uri.parse("pma://media.service/browser"),
        ) { query: String -> Uri.parse("pma://media.service/browser/search").buildUpon().appendQueryParameter("q", query).build() }

    /**
     * Order follows the enum declaration, REWIND then FORWARD, and that is the order given to
     * setCustomLayout.
     */
    private val notificationPlayerCustomCommandButtons: List<CommandButton> =
        NotificationPlayerCustomCommandButton.entries
            .map { it.commandButton }.toList()

    val session: MediaLibrarySession
    internal val rootMediaItem: MediaItem
    internal val playerWrapper: PmaPlayerWrapper

    init {
        // Create your custom MediaLibrarySessionCallback
        val mediaLibrarySessionCallback = PmaSessionCallback()

        // Property initializers run in declaration order before init, so the dispatcher passed
        // here already exists.
        playerWrapper = PmaPlayerWrapper(player, pmaMediaUriDispatcher)

        session = MediaLibrarySession.Builder(context, playerWrapper, mediaLibrarySessionCallback)
            .build()

        session.setCustomLayout(notificationPlayerCustomCommandButtons)

        // Root handed to browsers from onGetLibraryRoot; it is browsable but not playable, so
        // clients list its children rather than play it.
        rootMediaItem = MediaItem.Builder()
            .setMediaId("pma://media.service/browser/root")
            .setMediaMetadata(
                MediaMetadata.Builder().setMediaType(21)
                    .setIsBrowsable(true).setIsPlayable(false).build()
            ).build()
    }

    companion object {
        private const val TAG = "PmaMediaSessionHelper"
        /**
         * These strings are the only link between the buttons and onCustomCommand; the enum reads
         * them from here, so changing one value updates both sides.
         */
        private const val CUSTOM_COMMAND_REWIND_ACTION_ID = "REWIND_15"
        private const val CUSTOM_COMMAND_FORWARD_ACTION_ID = "FAST_FWD_15"
    }
}
