/*
 * Adapts one already open InputStream to the media3 DataSource interface, so a media3 player can
 * read it like any URI source. open only records the spec's URI and reports an unknown length,
 * getUri returns that URI until close, and each read goes straight to the stream.
 */
package com.calravel.player.live;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InputStreamDataSource implements DataSource {

    private static final String TAG = "InputStreamDataSource";

    private final InputStream inputStream;
    private Uri uri;

    public InputStreamDataSource(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        //do nothing
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // -1 is media3's C.LENGTH_UNSET, so the caller reads until the stream ends instead of
        // expecting a fixed length.
        return -1;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        if (uri != null) {
            uri = null;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // InputStream's -1 at end of stream equals media3's C.RESULT_END_OF_INPUT, so it passes
        // through unchanged.
        return inputStream.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
