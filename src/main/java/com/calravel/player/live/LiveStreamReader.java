/*
 * Copies a live HTTP audio stream on an io thread into a RingBuffer that players read back from,
 * while TimelineCalculator maps time to byte offsets and PositionCalculator tracks the listening
 * position over the same buffer. listenTo starts a session, and run wraps listen in an RxJava
 * Completable whose retry logic counts failed attempts per URL and moves on to the item's next
 * URL. listen resolves the URL through a playlist, opens the first track that answers with ICY
 * metadata requested, and writes every chunk into the ring buffer until end of stream, stop, or a
 * newer session. Progress and failures go to eventHandler as numbered messages, and stop clears
 * running, the buffers and the pause trigger.
 */
package com.calravel.player.live;

import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calravel.commons.alg.lcsstr.DetectCommonDataStream;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.func.Function;
import com.calravel.commons.lang.LangUtils;
import com.calravel.player.Config;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.stream.icy.IcyInputStream;
import com.calravel.player.stream.icy.IcyReader;
import com.calravel.player.stream.icy.OnIcyMetadataListener;
import com.calravel.player.util.playlist.Playlists;
import com.calravel.player.util.playlist.TrackInfo;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;

import org.reactivestreams.Publisher;

/**
 * Reads data from http stream and save it to a buffer context.
 */
public class LiveStreamReader {
    private static final int EOS = -1;
    final Handler eventHandler;
    private final Config config;

    /**
     * When true, every reconnect clears the ring buffer and timeline instead of only the first
     * connect.
     */
    private final boolean resetOnAttemptFailure;

    private final PositionCalculator positionCalculator;

    private final int ringBufferSize;
    private final RingBuffer ringBuffer;
    private final TimelineCalculator timelineCalculator;

    private Disposable entirePlayback;

    private OnIcyMetadataListener icyMetadataListener;
    private SbtMediaItem source;
    /**
     * Position in source.getAllUrls(); the retry logic advances it when one URL runs out of
     * attempts.
     */
    private int urlIndex = 0;

    private volatile boolean running = false;

    /**
     * Incremented on each listenTo, so a read loop from an earlier session can tell it is stale.
     */
    private volatile int generation = 0;

    private static final String TAG = "LiveStreamReader";

    /**
     * Byte count after which message 5 is sent; 0 disables the trigger. triggerBytesCount is the
     * progress towards it, updated only by the read loop.
     */
    private volatile int triggerBytesNumber = 0;
    private int triggerBytesCount = 0;

    /**
     * LiveStreamReader class constructor.
     *
     * @param config               Config object
     * @param eventHandler         Handler to call on connection events
     */
    public LiveStreamReader(Config config, Handler eventHandler, boolean resetOnAttemptFailure) {
        this.config = config;
        this.eventHandler = eventHandler;
        this.resetOnAttemptFailure = resetOnAttemptFailure;
        // The ring buffer, timeline and position calculator share one buffer size derived from
        // packetSize, so their byte offsets agree.
        this.ringBufferSize = Utils.calcRingBufferSize(config.packetSize);
        this.ringBuffer = new RingBuffer(ringBufferSize);
        this.timelineCalculator = new TimelineCalculator(
                ringBufferSize,
                config.packetSize,
                duration -> this.onDurationFound()
        );
        this.positionCalculator = new PositionCalculator(
                this.config,
                this.ringBuffer,
                this.timelineCalculator
        );

    }

    private void onDurationFound() {
        this.positionCalculator.doInitialSetupWhenWeEstimateBufferDuration();
    }

    public PositionCalculator getPositionCalculator() {
        return this.positionCalculator;
    }

    /**
     * Connects to the server and starts reading the data.
     */
    public void listenTo(SbtMediaItem item) {
        // A second call while a session runs is ignored; stop() must clear running first.
        if (this.running) {
            return;
        }
        this.running = true;
        // Bumping the generation makes any read loop or pending subscription from an earlier
        // session quit before touching the buffer.
        this.generation++;
        this.source = item;
        this.run();
    }

    public void enterPauseMode() {
        this.positionCalculator.enterPauseMode();
        // The distance to live is turned into a byte offset; for example, with a 1,000,000 byte
        // ring and an offset of 300,000 the trigger fires after 700,000 more bytes are written.
        int dataOffset = this.timelineCalculator.calcOffsetForShift(this.positionCalculator.getDistanceToLive());
        int remainingData = this.ringBufferSize - dataOffset;
        this.enableTriggerOnBytesCount(remainingData);
    }

    public void exitPauseMode() {
        this.positionCalculator.exitPauseMode();
        this.resetTriggerOnBytesCount();
    }

    private void run() {
        AtomicInteger attempt = new AtomicInteger(0);
        AtomicLong subscribedAt = new AtomicLong(0);
        AtomicBoolean firstRun = new AtomicBoolean(true);
        final int runGeneration = this.generation;
        // Each session starts again from the item's first URL.
        this.urlIndex = 0;
        Function<Throwable, Publisher<Long>> function = reason -> {
            Log.w(TAG, "Recovery: Failed on attempt #" + attempt.get() + ". Reason: " + reason.getMessage(), reason);

            eventHandler.obtainMessage(3, reason).sendToTarget();

            // decide if we reset the attempt counter, switch to the next url or increment the counter.
            long threshold = System.currentTimeMillis() - subscribedAt.get();
            // A failure more than timeThresholdOfSuccessIndication after the last subscribe counts
            // as a fresh first error, so the counter restarts.
            if (threshold > this.config.timeThresholdOfSuccessIndication) {
                // ok, this error occurred after some good work of reader
                // this is considered as first error. So reset counter
                Log.i(TAG, "Recovery: first error in a while");
                attempt.set(0);
            } else if (attempt.get() + 1 == this.config.maxRetryAttemptsCount && urlIndex < this.source.getAllUrls().size()) {
                // this is last attempt for this url.
                // Try next one.
                Log.i(TAG, "Recovery: try next url");
                attempt.set(0);
                this.urlIndex++;
            } else {
                // Example with maxRetryAttemptsCount 3 and a 1000 ms base wait: quick failures
                // take attempt to 1 and then 2, waiting 3000 and 5000 ms; the third quick failure
                // sets it back to 0 and advances urlIndex, waiting 1000 ms if that URL exists.
                attempt.incrementAndGet();
            }

            // Retrying also stops once stop() clears running or urlIndex passes the last URL; the
            // error then reaches the subscriber, which sends message 4.
            boolean willRetry = this.isRunning()
                    && attempt.get() < this.config.maxRetryAttemptsCount
                    && this.urlIndex < this.source.getAllUrls().size();

            if (willRetry) {
                long time = this.config.timeToWaitBeforeConnectionRetry + attempt.get() * 2000L;
                return Flowable.timer(time, TimeUnit.MILLISECONDS);
            } else {
                return Flowable.error(reason);
            }
        };

        final PowerManager.WakeLock wakeLock =
                ContextCompat.getSystemService(BaseApp.getInstance(), PowerManager.class)
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LiveStreamReader:wakelock");

        // Only the first subscribe (or every one, when resetOnAttemptFailure is set) clears the
        // ring buffer; resubscribes use the listen(false) dedup path.
        Completable recoveryConnection = Completable.fromAction(() -> {
                    // A resubscription left over from an earlier session does nothing, so it
                    // cannot write into the new session's buffer.
                    if (runGeneration == this.generation) {
                        this.listen(firstRun.getAndSet(false) || this.resetOnAttemptFailure);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> subscribedAt.set(System.currentTimeMillis()))
                .retryWhen(flowable -> flowable.flatMap(function))
                .doOnSubscribe(o -> wakeLock.acquire());
        this.entirePlayback = recoveryConnection
                .doFinally(wakeLock::release)
                .subscribe(
                        () -> {
                            // do nothing
                        },
                        error -> {
                            Log.w(TAG, "Recovery: unable to recover. Last cause: " + error.getMessage(), error);
                            this.eventHandler.obtainMessage(4, error).sendToTarget();
                        });
    }


    private void listen(boolean firstRun) throws IOException, URISyntaxException {
        final int readerGeneration = this.generation;
        if (firstRun) {
            this.ringBuffer.reset();
            this.timelineCalculator.reset();
        }
        if (!this.isRunning()) {
            return;
        }
        // On a fresh playlist the first track that opens is used; the Uri is passed through the
        // item's onPrepare filter first.
        Uri streamUri = this.source.getAllUrls().get(this.urlIndex);
        Function<Uri, Uri> filter = this.source.getOnPrepare();

        // on a reconnect, skip the data that is already in the ring buffer
        try (InputStream in = openStream(streamUri, filter)) {
            InputStream trackInputStream = in;
            if (!firstRun) {
                // On a reconnect the last 200 kB already in the ring buffer is handed to the
                // wrapper, so data the server repeats is not written twice.
                int lastDetectedPacketSize = 4 * 1024 * 50; // 200 kB
                trackInputStream = new DetectCommonDataStream(
                        trackInputStream,
                        this.ringBuffer.getLastBytes(lastDetectedPacketSize),
                        4096
                );
            }
            try {
                //on each iteration timeline buffer offset will be incremented,
                //it will become in sync with ring buffer offset.

                this.eventHandler.sendEmptyMessage(1);
                positionCalculator.bufferingStartTime = SystemClock.elapsedRealtime();

                // Message 2 is delayed by minDistanceToLive and is the one stop() removes if it
                // has not fired yet.
                this.eventHandler.sendEmptyMessageDelayed(2, config.minDistanceToLive);
                Log.d("TRACK_PLAYER_START", "MSG_BUFFERING sent");

                byte[] buffer = new byte[config.readBufferSize];
                int count = 0;
                while (count != EOS && this.isRunning() && readerGeneration == this.generation) {
                    count = trackInputStream.read(buffer);
                    // A new session may start while read blocks, so the generation is checked
                    // again before writing the chunk.
                    if (readerGeneration != this.generation) {
                        break;
                    }
                    //send all data to ring buffer writing to it (other readers will now about it).
                    this.ringBuffer.write(buffer, 0, count);
                    this.timelineCalculator.onBytesTransferred(count);

                    //"little magic" to understand that we've reached the end of current context.
                    if (this.triggerBytesNumber > 0) {
                        // The count only grows until it reaches the target; message 5 is sent on
                        // the read after that. For a 1000 byte target and 400 byte reads: 400,
                        // 800, 1200, then the next read sends 5 and resets the trigger.
                        if (this.triggerBytesCount < this.triggerBytesNumber) {
                            this.triggerBytesCount += count;
                        } else {
                            eventHandler.sendEmptyMessage(5);
                            this.resetTriggerOnBytesCount();
                        }
                    }
                }
            } finally {
                if (trackInputStream != null) {
                    trackInputStream.close();
                }
            }
        }
    }

    private InputStream openStream(Uri uri, Function<Uri, Uri> filter) throws IOException, URISyntaxException, IllegalArgumentException {
        Uri filteredUri = filter.apply(uri);
        String filteredUriString = filteredUri.toString();

        List<TrackInfo> audioUrls = Playlists.getTracksFromPlaylist(filteredUriString).getTracks();
        return getInputStream(audioUrls, 0, null);
    }

    private InputStream getInputStream(List<TrackInfo> audioUrls, int index, Exception exception) throws IOException {
        // An empty track list fails at once with no cause; otherwise the last track's failure
        // becomes the cause.
        if (index == audioUrls.size()) {
            throw new IOException("Can't open any track.", exception);
        }
        String url = null;
        try {
            url = audioUrls.get(index).url.toExternalForm();
            Response response = Httpx.request(url)
                    .addHeader("icy-metadata", "1")
                    .execute();
            if (!response.isSuccessful()) {
                throw new IOException("Connection error: " + response);
            }
            // Only a positive icy-metaint wraps the body in IcyInputStream, which gets a null
            // reader when no metadata listener is set.
            int icyMetaInt = LangUtils.intValue(LangUtils.parseIntegerQuietly(
                    response.header("icy-metaint", "0")));
            InputStream inputStream = response.body().byteStream();
            if (icyMetaInt > 0) {
                return new IcyInputStream(inputStream, icyMetaInt, obtainIcyReader(icyMetadataListener));
            }
            return inputStream;
        } catch (Exception e) {
            Log.i(TAG, "Exception while loading track. index=" + index + " url=" + url, e);
            // Any failure, a non-success response included, moves on to the next track in the
            // playlist.
            return getInputStream(audioUrls, index + 1, e);
        }
    }

    private static IcyReader obtainIcyReader(OnIcyMetadataListener metadataListener) {
        if (metadataListener == null) {
            return null;
        } else {
            return new IcyReader(metadataListener);
        }
    }

    /**
     * Stops downloading current track and clears ringBuffer.
     */
    public void stop() {
        //will stop listening
        running = false;

        //remove MSG_REGISTER_ENGINE
        eventHandler.removeMessages(2);

        //clear the ring buffer context
        ringBuffer.reset();

        //decrease initial offset for ringBuffer stream reader
        timelineCalculator.reset();

        // The position calculator is reset along with the buffer and timeline, so a later listenTo
        // starts from a clean position.
        this.positionCalculator.reset();

        this.resetTriggerOnBytesCount();

    }

    /**
     * Creates an InputStream for AudioInputStream object
     *
     * @param millis Time in milliseconds to lay back in epoch
     * @return InputStream object
     */
    public InputStream getInputStream(final long millis) {
        // The time shift is converted to a byte offset by the timeline and the reader is created
        // at that offset in the ring buffer.
        final int bytesOffset = this.timelineCalculator.calcOffsetForShift(millis);
        return this.ringBuffer.createInputStream(bytesOffset);
    }

    public InputStream getInputStreamFromBeginning() {
        return this.ringBuffer.createInputStreamBeginning();
    }

    public void setIcyMetadataListener(OnIcyMetadataListener icyMetadataListener) {
        this.icyMetadataListener = icyMetadataListener;
    }

    public TimelineCalculator getTimelineCalculator() {
        return timelineCalculator;
    }

    public boolean isRunning() {
        return this.running;
    }

    private void enableTriggerOnBytesCount(int bytesCount) {
        this.triggerBytesNumber = bytesCount;
    }

    private void resetTriggerOnBytesCount() {
        this.triggerBytesNumber = 0;
        this.triggerBytesCount = 0;
    }
}
