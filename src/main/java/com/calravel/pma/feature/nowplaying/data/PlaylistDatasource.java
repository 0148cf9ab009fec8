/*
 * Keeps an in-memory, process-wide playlist and most recent song for each playback source in
 * static maps. A station id becomes a source key: the default stream URL for ICY-metadata
 * stations, otherwise the id as text. addSong checks an incoming song and compares it with the
 * last one. It may search for artwork on an IO thread, then on the main thread updates the
 * playlist and last-update record, broadcasts locally and updates the notification. Readers query
 * the same maps for the playlist, the latest song and whether the data is fresh.
 */
package com.calravel.pma.feature.nowplaying.data;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.calravel.App;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.data.artwork.FetchArtworkUrlTaskKt;
import com.calravel.rbm.data.NpDataFormat;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stream;
import com.calravel.rbm.impl.TimeUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.threeten.bp.Instant;

public class PlaylistDatasource {
    final static String TAG = "PlaylistDatasource";

    private static final long PLAYLIST_SONG_DATA_ACTUAL_TIME = TimeUtils.minutes(15);
    /**
     * Each deque holds the newest song at its head and is created lazily by getPlaylist.
     */
    private static final Map<String, Deque<SongInfo>> sPlaylists = new HashMap<>();
    /**
     * Time of the last accepted addSong per source, with the song taken then; the song may be null
     * when nothing valid was playing.
     */
    private static final Map<String, Tuple2<Instant, SongInfo>> sPlaylistLastUpdate = new HashMap<>();

    /**
     * Values for EXTRA_RECIPIENT: SONG when a new song started, NOT_SONG otherwise.
     */
    public static final int SONG = 1;
    public static final int NOT_SONG = 2;

    public static final String UPDATE_PLAYLIST_BROADCAST = "com.calravel.updateplaylistbroadcast";
    public static final String EXTRA_RECIPIENT = App.keys.extra( "recipient");

    public static Optional<Tuple2<Instant, SongInfo>> getPlaylistLastUpdate( int stationId)
    {
        return Optional.ofNullable( sPlaylistLastUpdate.get( source( stationId)));
    }

    public static boolean isPlaylistSongDataActual( int stationId)
    {
        // Example: an update at 10:00 counts as current until 10:15 with the 15-minute window;
        // with no update recorded the result is false.
        return getPlaylistLastUpdate( stationId)
                .map( Tuple2::get1)
                .mapToBoolean( it -> it.plusMillis( PLAYLIST_SONG_DATA_ACTUAL_TIME).isAfter( Instant.now()))
                .orElse( false);
    }

    public static Deque<SongInfo> getPlaylist( int stationId)
    {
        return getPlaylist( source( stationId));
    }

    public static Deque<SongInfo> getPlaylist( String source)
    {
        // Returns the stored deque itself, so callers share and may change it; an unknown source
        // gets a new empty deque registered in the map.
        Deque<SongInfo> result = sPlaylists.get( source);
        if ( result == null)
        {
            result = createPlaylist( source);
        }

        return result;
    }

    private static String source( int stationId)
    {
        Station station = App.ctx().model()
                .getStation( stationId);

        // A missing station gives a null source, and so does an ICY-metadata station with no
        // default stream.
        if ( station == null)
            return nullAndLogWarning( TAG, "Can't get source: station not found!");

        boolean icyMetadata = station.getDisplayLiveStreamFormat() == NpDataFormat.ICY_METADATA;
        return icyMetadata
                    ? Optional.ofNullable( station.getDefaultStream())
                            .map( Stream::getUrl)
                            .orElse( null)
                    : String.valueOf( stationId);
    }

    private static Deque<SongInfo> createPlaylist( String source)
    {
        Deque<SongInfo>  result = new LinkedList<>();
        sPlaylists.put( source, result);

        return result;
    }

    public static SongInfo getMostRecentSong( int stationId)
    {
        return getMostRecentSong( source( stationId));
    }

    public static SongInfo getMostRecentSong( String source)
    {
        return Optional.ofNullable( sPlaylistLastUpdate.get( source))
                .map( Tuple2::get2)
                .orElse( null);
    }

    public static List<SongInfo> getPlaylistForPlaylist(int stationId) {
        return com.annimon.stream.Stream.of(getPlaylist(stationId))
                .filter(PlaylistDatasource::isValidToShowInPlaylist)
                .toList();
    }

    public static void addSong( final int stationId, @Nullable SongInfo songInfo)
    {
        String source = source( stationId);

        // Songs with neither playlist nor audio-panel data are recorded as null, meaning nothing
        // valid is playing.
        if ( ! isValidToUpdate( songInfo))
            songInfo = null;

        SongInfo lastSong = getMostRecentSong( source);
        boolean same = Objects.equals( songInfo, lastSong);

        boolean differentFromLastSong;
        if ( same)
        {
            differentFromLastSong = false;
        }
        else
        {
            // A change to or from null always counts as different; two non-null songs that are
            // unequal but match in equalsSongPart do not.
            differentFromLastSong = (songInfo == null
                    || lastSong == null
                    || ! songInfo.equalsSongPart( lastSong));
        }

        // An identical song, including null after null, changes nothing: no timestamp, broadcast
        // or notification update.
        if ( ! same)
        {
            // Check if the songInfo is the same as the last song, but with a different timestamp for the
            // purposes of modifying the lastSong instead of adding a duplicate entry.
            final SongInfo finalSongInfo = songInfo;
            final boolean finalDifferentFromLastSong = differentFromLastSong;
            // Artwork is searched only for a new, non-null song; in every other case the
            // Completable finishes at once.
            Completable completable = finalDifferentFromLastSong && finalSongInfo != null
                    ?  Completable.fromAction( () -> loadImage( stationId, finalSongInfo))
                    :  Completable.complete();

            completable.subscribeOn( Schedulers.io())
                    .observeOn( AndroidSchedulers.mainThread())
                    .doAfterTerminate( () -> {
                        if ( finalSongInfo != null)
                        {
                            if (finalDifferentFromLastSong) {
                                getPlaylist( source).addFirst( finalSongInfo);
                            } else {
                                // The head entry is replaced with the newer info; pollFirst
                                // returns null on an empty deque, so this also works when the list
                                // is empty.
                                getPlaylist( source).pollFirst();
                                getPlaylist( source).addFirst( finalSongInfo);
                            }
                        }
                        // Recorded even for a null song, which refreshes the time checked by
                        // isPlaylistSongDataActual.
                        sPlaylistLastUpdate.put( source, Tuple.of( Instant.now(), finalSongInfo));

                        sendBroadcast( finalDifferentFromLastSong);
                        UpdateNotificationKt.updateNotification( stationId, finalSongInfo);

                    })
                    .doOnError( (e) -> {})
                    .onErrorComplete()
                    .subscribe();
        }
    }

    private static void loadImage( int stationId, final SongInfo songInfo)
    {
        Station station = App.ctx().model().getStation( stationId);

        FetchArtworkUrlTaskKt.searchForImage( songInfo, station);
    }

    private static boolean isValidToUpdate(SongInfo songInfo)
    {
        // A song is accepted if either check passes.
        return isValidToShowInPlaylist(songInfo) || isValidToShowInAudioPanel(songInfo);
    }

    public static boolean isValidToShowInPlaylist(SongInfo songInfo) {
        // Needs a track name plus at least one of artist, composer, ensembles or conductor.
        return songInfo != null
                && LangUtils.isNotEmpty(songInfo.getTrackName())
                && (LangUtils.isNotEmpty(songInfo.getArtistName())
                || LangUtils.isNotEmpty(songInfo.getComposerName())
                || LangUtils.isNotEmpty(songInfo.getEnsembles())
                || LangUtils.isNotEmpty(songInfo.getConductor()));
    }

    public static boolean isValidToShowInAudioPanel(SongInfo songInfo) {
        return songInfo != null
                && (LangUtils.isNotEmpty(songInfo.getProgramName())
                || LangUtils.isNotEmpty(songInfo.getProgramPeriod()));
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app registered for
     * UPDATE_PLAYLIST_BROADCAST get it.
     */
    public static void sendBroadcast(boolean differentFromLastSong) {
        Intent intent = new Intent()
                .setAction(UPDATE_PLAYLIST_BROADCAST)
                .putExtra(PlaylistDatasource.EXTRA_RECIPIENT, differentFromLastSong ? SONG : NOT_SONG);
        LocalBroadcastManager.getInstance(App.ctx()).sendBroadcast(intent);
    }

    /**
     * Generic so that the null can be returned as any type; here it is a String.
     */
    private static <T> T nullAndLogWarning( final String tag, final String message)
    {
        Log.w( tag, message);
        return null;
    }
}
