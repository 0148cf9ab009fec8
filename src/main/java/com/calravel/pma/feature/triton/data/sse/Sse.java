/*
 * Implements a Server-Sent Events client on top of OkHttp and RxJava. RxSse sends a request that
 * accepts text/event-stream, turns the response body into a Flowable of UTF-8 lines and parses
 * each one into a Line. It then folds the lines with scan into one Buffer. A MessageEvent is
 * emitted each time a blank line completes a message. Buffer keeps lastEventId and retry across
 * messages, while data and eventType reset when the next line arrives after a completed message.
 */
package com.calravel.pma.feature.triton.data.sse;

import android.util.Log;

import com.annimon.stream.Exceptional;
import com.google.common.base.MoreObjects;
import com.calravel.commons.lang.LangUtils;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Source;

public class Sse {
    
    private static final String TAG = "ServerSentEvents";

    /**
     * A mutable accumulator that scan updates in place. The same instance is emitted after every
     * line, so isMessageComplete must be checked before building.
     */
    static class Buffer {

        private static final String DEFAULT_ID = "";
        private static final String DEFAULT_EVENT = "";
        private static final long DEFAULT_RETRY = 3000L;

        private String lastEventId = DEFAULT_ID;
        private String eventType = DEFAULT_EVENT;
        private StringBuffer data = new StringBuffer();
        private long retry = DEFAULT_RETRY;
        private boolean messageComplete = false;

        boolean isMessageComplete() {
            return messageComplete;
        }

        Buffer put(Line line) {
            // BLANK is compared by identity, which works because Line.parse returns that same
            // instance for every empty line.
            if (line == Line.BLANK) {
                // A blank line right after a completed message resets the state and then finds no
                // data. Repeated blank lines therefore never re-emit the same event.
                if (messageComplete) {
                    data = new StringBuffer();
                    eventType = DEFAULT_EVENT;
                    messageComplete = false;
                }
                // A blank line with no data lines before it dispatches nothing and keeps any
                // pending event type.
                if (data.length() <= 0) {
                    return this;
                }
                // Each data line was stored with a trailing newline. Only the final one is
                // removed, so "data: a", "data: b", "" gives "a\nb".
                int length = data.length() - 1;
                if (data.charAt(length) == '\n') {
                    data.deleteCharAt(length);
                }
                messageComplete = true;
                return this;
            }
            // The first non-blank line after a completed message starts a fresh message. This also
            // applies to comment lines, whose field is "" and which fall through to default.
            if (messageComplete) {
                data = new StringBuffer();
                eventType = DEFAULT_EVENT;
                messageComplete = false;
            }
            String value = line.value();
            switch (line.field()) {
                case Line.FIELD_EVENT:
                    eventType = value;
                    break;
                case Line.FIELD_DATA:
                    data.append(value).append('\n');
                    break;
                case Line.FIELD_ID:
                    lastEventId = value;
                    break;
                case Line.FIELD_RETRY:
                    // Like lastEventId, retry is not reset between messages. The parsed value
                    // passes through LangUtils.check, with DEFAULT_RETRY given as the alternative.
                    retry = LangUtils.check(LangUtils.parseLongQuietly(value), DEFAULT_RETRY);
                    break;
                default:
                    // nothing to do
                    break;
            }
            return this;
        }

        /**
         * Throws unless a blank line has just completed a message. The filter in RxSse.start
         * guarantees this.
         */
        MessageEvent buildMessage() {
            if (!messageComplete) {
                throw new IllegalStateException("event is not ready");
            }
            return new MessageEvent(lastEventId, retry, eventType, data.toString());
        }
    }

    public static class Line {
        public static final Line BLANK = new Line("", "");

        static final String FIELD_EVENT = "event";
        static final String FIELD_DATA = "data";
        static final String FIELD_ID = "id";
        static final String FIELD_RETRY = "retry";

        private static final char COLON = ':';
        private static final char SPACE = ' ';

        private final String field;
        private final String value;

        private Line(String field, String value) {
            this.field = field;
            this.value = value;
        }

        public String field() {
            return field;
        }

        public String value() {
            return value;
        }

        /**
         * A line without a colon becomes a field with an empty value. The text after the first
         * colon is the value, so ":hi" gives field "" and "data: x:y" gives value "x:y".
         */
        public static Line parse(final String line) {
            Log.d(TAG, "parse() called with: line = [" + line + "]");
            if (line.isEmpty()) {
                return BLANK;
            }
            int index = line.indexOf(COLON);
            boolean hasColon = index != -1;
            String f = hasColon ? line.substring(0, index) : line;
            String v = hasColon
                    ? removeSpaceAtBeginning(line.substring(index + 1))
                    : "";
            return new Line(f, v);
        }

        /**
         * Strips every leading space, not just one, so "data:   x" gives "x".
         */
        private static String removeSpaceAtBeginning(String string) {
            int index = 0;
            while (index < string.length() && string.charAt(index) == SPACE) index++;
            return string.substring(index);
        }
    }

    public static class MessageEvent {
        public final String lastId;
        public final Long retry;
        public final String event;
        public final String data;

        MessageEvent(String lastId, Long retry, String event, String data) {
            this.lastId = lastId;
            this.retry = retry;
            this.event = event;
            this.data = data;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("lastId", lastId)
                    .add("retry", retry)
                    .add("event", event)
                    .add("data", data)
                    .toString();
        }
    }

    public static class RxSse {
        private static final String ACCEPT_HEADER = "Accept";
        private static final String SSE_MIME_TYPE = "text/event-stream";

        private final Call.Factory callFactory;

        public RxSse(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }


        public Flowable<MessageEvent> connectTo(final String url) {
            return start(prepare(url));
        }

        /**
         * scan first emits the seed Buffer, which the filter drops because it is not complete. The
         * seed is created once for each connectTo call.
         */
        private Flowable<MessageEvent> start(final Request request) {
            return perform(request).flatMapPublisher(RxSse::readLines)
                    .map(Line::parse).scan(new Buffer(), Buffer::put)
                    .filter(Buffer::isMessageComplete)
                    .map(Buffer::buildMessage);
        }

        private Single<BufferedSource> perform(Request request) {
            return Single.create((SingleEmitter<BufferedSource> emitter) -> {
                final Call call = callFactory.newCall(request);
                // Disposing the subscription cancels the HTTP call. execute blocks on the
                // subscribing thread.
                emitter.setCancellable(call::cancel);
                // Exceptional captures failures from both execute and handle. Errors are forwarded
                // only while the subscriber is still attached.
                Exceptional.of(call::execute)
                        .map(RxSse::handle)
                        .ifPresent((BufferedSource source) -> {
                            emitter.onSuccess(source);
                        })
                        .ifException(e -> {
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        });
            });
        }

        /**
         * A non-successful response is closed and raised as an error built from its status line.
         */
        private static BufferedSource handle(Response response) {
            ResponseBody body = com.annimon.stream.Objects.requireNonNull(response.body(), "response's body is null");
            if (!response.isSuccessful()) {
                response.close();
                throw LangUtils.error(statusLine(response));
            }
            return body.source();
        }

        /**
         * Flowable.using closes the source when the line stream ends, fails or is cancelled.
         */
        private static Flowable<String> readLines(okio.BufferedSource source) {
            return Flowable.using(
                    () -> source,
                    RxSse::handleResponse,
                    Source::close
            );
        }

        private static Flowable<String> handleResponse(okio.BufferedSource source) {
            return Flowable.generate((Emitter<String> emitter) -> {
                if (source.isOpen()) {
                    // Reads one line for each downstream request. If the stream ends without a
                    // final newline, readUtf8LineStrict throws EOFException, which generate passes
                    // on as an error.
                    emitter.onNext(source.readUtf8LineStrict());
                } else {
                    emitter.onComplete();
                }
            });
        }

        /**
         * %S upper-cases the protocol, so a 404 over HTTP/1.1 reads "HTTP/1.1 404 Not Found".
         */
        private static String statusLine(Response response) {
            return String.format(
                    Locale.US,
                    "%S %d %s",
                    response.protocol(),
                    response.code(),
                    response.message()
            );
        }

        private static Request prepare(final String url) {
            return new Request.Builder()
                    .url(url)
                    .header(ACCEPT_HEADER, SSE_MIME_TYPE)
                    .build();
        }
    }

}
