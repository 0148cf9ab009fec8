/*
 * Runs a playlist-driven player whose real playback is left to a subclass through doPlay, doPause,
 * doStop, onItemPrepared and the view attach hooks. prepare hands a media source this player's
 * SourceListener; when the source reports it is prepared, handleOnSourcePrepared picks the item
 * index and prepareItemInternal announces the item transition and asks the source to prepare that
 * item. The subclass then gets onItemPrepared together with the current playWhenReady flag and
 * reports back through reportReady, reportEnded or reportError. The playback state (IDLE,
 * PREPARING, READY, ENDED) and playWhenReady are kept here, and each report* call both stores the
 * state and pushes it with the flag to the registered listeners.
 */
package com.calravel.player.base;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.calravel.commons.lang.LangUtils;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.stream.icy.OnIcyMetadataListener;

import java.util.Objects;

@SuppressWarnings({"unused", "CanBeFinal"})
public abstract class SbtPlayerBase implements SbtPlayer {

    private static final String TAG = "SbtPlayerBase";

    // Every state, item-transition, error and ad notification goes through this one listener
    // collection.
    private final MainThreadListeners playerListeners = new MainThreadListeners();
    // One listener instance is reused across sources; prepare detaches it from the old source
    // before attaching it to the new one.
    private final SourceListener sourceListener = new SourceListener();

    private SbtMediaSource mediaSource = null;
    // Stays INDEX_UNSET until a start index is given or handleOnSourcePrepared picks the source's
    // first item.
    private int currentItemIndex = INDEX_UNSET;
    // Volatile because it is read from getters that may run on other threads than the one
    // reporting state changes.
    private volatile PlaybackState playbackState = PlaybackState.IDLE;
    // used as a flag from the outside
    // what has to be played after the current buffer has been consumed.
    // Can be toggled any time.
    private volatile boolean playWhenReady = false;

    private ViewGroup visualOutContainer;

    protected abstract void doPlay();

    protected abstract void doPause();

    protected abstract void doStop();

    //-------------------------------------------------
    // Playlist and queue management

    /**
     * {@inheritDoc}
     */
    @Override
    public final void prepare(SbtMediaSource mediaSource, int startFromItemIndex) {
        // The old source loses its listener before it is cancelled, so any callback it still fires
        // cannot change this player's state.
        SbtMediaSource prevMediaSource = this.mediaSource;
        if (prevMediaSource != null) {
            prevMediaSource.setListener(null);
            prevMediaSource.cancel();
        }
        this.mediaSource = mediaSource;
        this.currentItemIndex = startFromItemIndex;
        // An already prepared but empty source goes straight to ENDED without a PREPARING report
        // or a prepare round trip.
        if (SbtMediaSource.isPrepared(mediaSource) && SbtMediaSource.isEmpty(mediaSource)) {
            transitToEnded();
        } else {
            reportPreparing();
            // The listener is attached before prepare() so the source's prepared and error
            // callbacks reach this player.
            mediaSource.setListener(sourceListener);
            mediaSource.prepare();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void prepare(SbtMediaSource mediaSource, boolean resetPosition) {
        // With resetPosition true the index becomes INDEX_UNSET and handleOnSourcePrepared later
        // starts at the source's first item; with false the current index, say 2, is reused on the
        // new source.
        int initialIndex = resetPosition ? INDEX_UNSET : this.getCurrentItemIndex();
        this.prepare(mediaSource, initialIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void prepare(SbtMediaSource mediaSource) {
        this.prepare(mediaSource, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SbtMediaSource getMediaSource() {
        return this.mediaSource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCurrentItemIndex() {
        return this.currentItemIndex;
    }

    //-------------------------------------------------
    // Transport controls

    /**
     * {@inheritDoc}
     */
    @Override
    public final PlaybackState getPlaybackState() {
        return playbackState;
    }

    private void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setPlayWhenReady(boolean playWhenReady) {
        // Only a real change acts; maybePlay applies it at once in READY, and in other states the
        // stored flag is passed on to the next onItemPrepared.
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            this.maybePlay();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void stop() {
        // An idle player has nothing to cancel, so repeated stop calls report IDLE only once.
        if (this.playbackState == PlaybackState.IDLE) {
            // ok, already stopped
            return;
        }
        SbtMediaSource mediaSource = this.mediaSource;
        if (mediaSource == null) {
            // something went wrong
            // We are here, but we don't have media source
            // bad luck. can't stop
            return;
        }
        // The source is cancelled, the subclass stops output and queued listener events are
        // cleared before IDLE is reported, so IDLE is queued after the cleanup.
        mediaSource.cancel();
        this.doStop();
        this.playerListeners.cleanQueue();
        reportIdle();
    }

    //-------------------------------------------------
    // Item management

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean hasNext() {
        int nextItemIndex = this.getNextItemIndex();
        // The source answers INDEX_UNSET when there is no neighbour, which here means no next
        // item.
        return (nextItemIndex != INDEX_UNSET);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean hasPrevious() {
        int prevItemIndex = this.getPreviousItemIndex();
        return (prevItemIndex != INDEX_UNSET);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void next() {
        if (this.hasNext()) {
            int itemIndex = this.getNextItemIndex();
            // next and previous move the index, stop output and prepare the new item through
            // seekToItemImpl.
            this.seekToItemImpl(itemIndex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void previous() {
        if (this.hasPrevious()) {
            int itemIndex = this.getPreviousItemIndex();
            this.seekToItemImpl(itemIndex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void seekToItem(int index) {
        // Seeking to the item that is already current does nothing, so it does not restart the
        // item.
        if (index != this.currentItemIndex) {
            this.seekToItemImpl(index);
        }
    }

    //-------------------------------------------------
    // Listeners

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPlayerListener(Listener listener) {
        this.playerListeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removePlayerListener(Listener listener) {
        this.playerListeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIcyMetaDataListener(OnIcyMetadataListener listener) {
        // this feature depends on the real implementation
        // Do nothing by default
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisualOutContainer(ViewGroup container) {
        ViewGroup prevContainer = this.visualOutContainer;

        // Covers both the same container twice and null after null, so the hooks never run without
        // a change.
        if (container == prevContainer) {
            // do nothing
            return;
        }

        // A removed container only detaches, a first container only attaches, and a swap detaches
        // the old one before attaching the new one.
        if (container == null) {
            // outContainer is removed. we have to detach our stuff
            doInternalViewDetach(prevContainer);
        } else if (prevContainer == null) {
            // we were previously without view. now it's added. We have to attach our stuff
            doInternalViewAttach(container.getContext(), container);
        } else {
            // now we have another
            // Here we have to detach old view and attach new view
            doInternalViewDetach(prevContainer);
            doInternalViewAttach(container.getContext(), container);
        }
        this.visualOutContainer = container;
    }

    //-------------------------------------------------
    // Protected methods

    protected void doInternalViewAttach(Context context, ViewGroup container) {
        // by default - do nothing
    }

    @SuppressWarnings("UnusedParameters")
    protected void doInternalViewDetach(ViewGroup prevContainer) {
        // by default - do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUseController(boolean useController) {
        // this feature depends on the real implementation
    }

    //-------------------------------------------------
    // Getters

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isStarted() {
        PlaybackState playbackState = this.getPlaybackState();
        // PREPARING counts as started, so this is true from prepare until stop, an error that
        // calls reportIdle, or ENDED.
        return playbackState == PlaybackState.READY
                || playbackState == PlaybackState.PREPARING;
    }

    @Override
    public final boolean isPreparing() {
        return this.getPlaybackState() == PlaybackState.PREPARING;
    }

    @Override
    public final boolean isPlaying() {
        // READY splits into playing or paused by playWhenReady; in PREPARING, IDLE or ENDED both
        // isPlaying and isPaused are false.
        return this.playWhenReady && this.getPlaybackState() == PlaybackState.READY;
    }

    @Override
    public final boolean isPaused() {
        return !this.playWhenReady && this.getPlaybackState() == PlaybackState.READY;
    }

    //-------------------------------------------------
    // Protected callbacks

    protected abstract void onItemPrepared(int index, SbtMediaItem item, boolean playWhenReady);

    protected final void reportIdle() {
        this.setPlaybackState(PlaybackState.IDLE);
        this.notifyListeners(PlaybackState.IDLE);
    }

    protected final void reportPreparing() {
        this.setPlaybackState(PlaybackState.PREPARING);
        this.notifyListeners(PlaybackState.PREPARING);
    }

    protected final void reportReadyAndPlaying() {
        this.reportReady(true);
    }

    protected final void reportReadyAndPaused() {
        this.reportReady(false);
    }

    protected final void reportReady(boolean playWhenReady) {
        this.setPlaybackState(PlaybackState.READY);
        // Listeners get the stored playWhenReady field from notifyListeners, not the argument
        // passed to this method.
        this.notifyListeners(PlaybackState.READY);
    }

    protected final void reportReady() {
        this.reportReady(this.isPlayWhenReady());
    }

    protected final void reportEnded() {
        // When the item ends with a next item available, playback moves on to it; only after the
        // last item does the player report ENDED.
        if (this.hasNext()) {
            this.next();
        } else {
            this.transitToEnded();
        }
    }

    protected final void reportItemTransition(SbtMediaSource mediaSource, SbtMediaItem mediaItem, int index) {
        this.playerListeners.onItemTransition(mediaSource, mediaItem, index);
    }

    protected final void reportError(Object details) {
        Log.w(TAG, "#notifyError(details = " + details + ")");
        final SbtPlayerException error;
        // Null becomes a generic "Unknown Error", an SbtPlayerException is passed through as is,
        // any other Throwable is wrapped, and other objects go into the three-argument constructor
        // as details.
        if (details == null) {
            error = new SbtPlayerException("Unknown Error");
        } else if (details instanceof SbtPlayerException) {
            error = (SbtPlayerException) details;
        } else if (details instanceof Throwable) {
            error = new SbtPlayerException((Throwable) details);
        } else {
            error = new SbtPlayerException(null, null, details);
        }
        this.playerListeners.onError(error);
        // Listeners hear the error before the subclass stops output; the stored playback state is
        // left unchanged here.
        this.doStop();
    }

    protected final void reportAdEvent(AdEvent event) {
        this.playerListeners.onAdEvent(event);
    }


    //-------------------------------------------------
    // Protected accessors

    protected final SbtMediaItem getCurrentItem() {
        // Throws NullPointerException when no source has been prepared yet.
        return Objects.requireNonNull(this.mediaSource).getItem(this.currentItemIndex);
    }

    protected final void syncWithInternalPlayWhenReady(boolean playWhenReady) {
        // Updates the flag without calling maybePlay or notifying listeners, so the subclass can
        // mirror a change made inside its own player without a doPlay or doPause round trip.
        this.playWhenReady = playWhenReady;
    }

    //-------------------------------------------------
    // Private methods

    private void transitToEnded() {
        this.setPlaybackState(PlaybackState.ENDED);
        this.notifyListeners(PlaybackState.ENDED);
    }

    private void maybePlay() {
        // Outside READY nothing is played or paused; the flag is only stored for later.
        if (this.playbackState != PlaybackState.READY) {
            return;
        }
        if (this.playWhenReady) {
            this.doPlay();
        } else {
            this.doPause();
        }
    }

    private int getNextItemIndex() {
        return this.mediaSource.getNextItemIndex(this.currentItemIndex);
    }

    private int getPreviousItemIndex() {
        return this.mediaSource.getPreviousItemIndex(this.currentItemIndex);
    }

    private void seekToItemImpl(int index) {
        // Output is stopped before the index changes, and the state becomes PREPARING without a
        // listener report, unlike reportPreparing.
        this.doStop();
        this.currentItemIndex = index;
        this.setPlaybackState(PlaybackState.PREPARING);
        this.prepareItemInternal(index);
    }

    private void prepareItemInternal(int index) {
        MainThreadListeners listeners = this.playerListeners;
        SbtMediaSource mediaSource = this.mediaSource;
        // Listeners learn about the new item before the source starts preparing it.
        listeners.onItemTransition(mediaSource, mediaSource.getItem(index), index);
        this.mediaSource.prepareItem(index);
    }

    private void notifyListeners(PlaybackState state) {
        this.playerListeners.onPlayerStateChanged(state, this.playWhenReady);
    }

    //-------------------------------------------------
    // Media source callbacks

    void handleOnSourcePrepared() {
        SbtMediaSource mediaSource = this.mediaSource;
        // An empty source ends the player and listeners are told through transitToEnded.
        if (SbtMediaSource.isEmpty(mediaSource)) {
            this.transitToEnded();
        } else {
            // INDEX_UNSET, as left by prepare with resetPosition true, resolves to the source's
            // first item; any other index is kept.
            int index = this.currentItemIndex == INDEX_UNSET
                    ? mediaSource.getFirstItemIndex()
                    : this.currentItemIndex;
            this.currentItemIndex = index;
            this.prepareItemInternal(index);
        }
    }

    void handleOnItemPrepared(int index, SbtMediaItem item) {
        // Reads playWhenReady at callback time, so a setPlayWhenReady made while preparing decides
        // whether the subclass starts playing.
        this.onItemPrepared(index, item, this.playWhenReady);
    }
    //-------------------------------------------------
    // Asserts

    private static void assertState(SbtPlayer player, PlaybackState state) {
        LangUtils.assertion(
                player.getPlaybackState() == state,
                "Player should be in %s state", state
        );
    }

    //-------------------------------------------------
    // Inner types

    class SourceListener implements SbtMediaSource.Listener {

        @Override
        public void onSourcePrepared() {
            handleOnSourcePrepared();
        }

        @Override
        public void onSourceError() {
            // A source-level failure carries no cause, so it reaches listeners as the "Unknown
            // Error" built in reportError.
            reportError(null);
        }

        @Override
        public void onItemPrepared(int index, SbtMediaItem item) {
            handleOnItemPrepared(index, item);
        }

        @Override
        public void onItemError(int index, SbtMediaItem item, Throwable error) {
            reportError(error);
        }
    }
}
