/*
 * Fetches a URL over HTTP and deserializes the XML body into a given class with Simple XML.
 * doRequest is the throwing core; the quiet variant and the list helper build on it, logging
 * failures and returning null instead. The Persister uses AnnotationStrategy so that @Convert
 * annotations on mapped classes, such as a DateTime converter, take effect.
 */
package com.calravel.rbm.impl;

import com.annimon.stream.function.ThrowableSupplier;
import com.calravel.commons.android.Log;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.func.Function;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlHttpClient {
    private static final String TAG = "SimpleXmlHttpClient";

    @Deprecated
    public static <T> T doRequestQuietly(Class<T> cls, String url) {
        try {
            // Any IOException, bad-URL IllegalArgumentException or parser error is logged below
            // and turns into a null return.
            return doRequest(cls, url);
        } catch (IOException e) {
            Log.w(TAG, "Can't load url: " + url, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Wrong url: " + url, e);
        } catch (XmlParserException e) {
            Log.w(TAG, "Parser error: " + url, e);
        }
        return null;
    }

    public static <T> T doRequest(Class<T> cls, String url) throws IOException, XmlParserException {
        // try-with-resources closes the response reader whether deserialization succeeds or
        // throws.
        try (final Reader reader = Httpx.get(url).charStream()) {
            final AnnotationStrategy strategy = new AnnotationStrategy();
            final Serializer persister = new Persister(strategy);
            // Any Throwable from Persister.read, checked or not, surfaces as XmlParserException,
            // keeping this method's throws clause to two types.
            return tryOrThrow(() -> persister.read(cls, reader), XmlParserException::new);
        }
    }

    @Deprecated
    public static <T> List<T> doRequestForList(Class<? extends ListResponse<T>> cls, String url) {
        // The list response may be null when the request failed, since doRequestQuietly returns
        // null on any handled error.
        return ListResponse.extract(doRequestQuietly(cls, url));
    }

    // Runs the supplier and rethrows any failure wrapped by the given function.
    private static <T, E extends Throwable> T tryOrThrow(ThrowableSupplier<T, Throwable> supplier,
            Function<Throwable, E> wrapper) throws E {
        try {
            return supplier.get();
        } catch (Throwable e) {
            throw wrapper.apply(e);
        }
    }

    public static class XmlParserException extends Exception {
        public XmlParserException(Throwable cause) {
            super(cause);
        }
    }
}
