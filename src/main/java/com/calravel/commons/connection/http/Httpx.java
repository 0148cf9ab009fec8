/*
 * Wraps OkHttp behind one shared, lazily created client and a fluent request builder. Every
 * request built through newOkRequest or Builder gets the User-Agent from Config.GLOBAL when one is
 * set, and executeRequest runs it through FirebasePerfOkHttpClient, logging the request and
 * status. The install, uninstall and modify methods replace the shared client with a copy derived
 * from the current one, so their settings accumulate. Config.GLOBAL.readTimeout is read only when
 * the default client is first created, so changing it after the first getClient call does not
 * affect the shared client.
 */
package com.calravel.commons.connection.http;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.calravel.commons.android.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.Pair;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

public class Httpx {
    private static final String TAG = "Httpx";

    /**
     * Null until the first getClient call; afterwards it is only ever replaced by a newly built
     * client, never changed in place.
     */
    private static OkHttpClient sClient = null;
    public static final MediaType MEDIA_TYPE_XML = mtUtf8("application/xml");
    public static final MediaType MEDIA_TYPE_JSON = mtUtf8("application/json");

    public static Builder request(String url) {
        return new Builder().url(url);
    }

    public static Builder request(HttpUrl url) {
        return new Builder().url(url);
    }

    public static InputStream getInputStream(String url) throws IOException {
        return get(url).byteStream();
    }

    public static ResponseBody get(String url) throws IOException {
        // The Response is not closed here, so the caller owns the returned body; getString closes
        // it by reading it fully with string(), while getInputStream leaves the stream open.
        return executeRequest(getClient(), newOkRequest().url(url).build()).body();
    }

    public static Response executeRequest(OkHttpClient client, Request request) throws IOException {
        Log.d(TAG, "executeRequest() called with: request = [" + request + "]");
        // Runs synchronously and returns any HTTP status without throwing; only transport failures
        // raise IOException.
        final Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        Log.d(TAG, "executeRequest: status code:" + response.code() + "; " + response.message());

        return response;
    }

    public static Request.Builder newOkRequest() {
        return configure(new Request.Builder());
    }

    private static Request.Builder configure(Request.Builder requestBuilder) {
        // Read when a request builder is created, so an Httpx.Builder made before userAgent is set
        // never carries it.
        if (Config.GLOBAL.userAgent != null) {
            requestBuilder.addHeader("User-Agent", Config.GLOBAL.userAgent);
        }
        return requestBuilder;
    }

    /**
     * @param url to get
     * @return null if bad code, so no need to test it separately
     */
    @Nullable
    public static String getStringQuietly(String url) {
        try (final Response resp = Httpx.executeRequest(getClient(),
                Httpx.newOkRequest().url(url).build())) {
            // A non-2xx status yields null, and try-with-resources closes the response on both
            // paths; any Exception, not just IOException, is logged at info level and turned into
            // null.
            return resp.isSuccessful() ? resp.body().string() : null;
        } catch (Exception e) {
            Log.i(TAG, "getStringQuietly: error occurs during http(s) call processing", e);
            return null;
        }
    }

    public static String getString(String url) throws IOException {
        return get(url).string();
    }

    private static OkHttpClient createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Milliseconds, so the default 10_000 gives a 10-second read timeout.
        builder.readTimeout(Config.GLOBAL.readTimeout, TimeUnit.MILLISECONDS);
        return builder.build();
    }


    private static MediaType mtUtf8(String value) {
        return MediaType.parse(value + "; charset=UTF-8");
    }

    public static void installBasicAuthenticator(String username, String password) {
        // newBuilder keeps the current client's timeout, TLS and interceptor settings, so only the
        // authenticator changes; OkHttp consults it when a server answers 401.
        setClient(getClient().newBuilder()
                .authenticator(new BasicAuthenticator(username, password))
                .build());
    }

    public static void uninstallBasicAuthenticator() {
        setClient(getClient().newBuilder()
                .authenticator(Authenticator.NONE)
                .build());
    }

    public static void installSslGag() {
        try {
            final Pair<SSLSocketFactory, X509TrustManager> socketFactoryAndTrust =
                    Httpxs.unsecured.socketFactory();
            // If building the TLS pieces throws, the stack trace is printed and the shared client
            // stays as it was.
            setClient(getClient().newBuilder()
                    .sslSocketFactory(socketFactoryAndTrust.getFirst(), socketFactoryAndTrust.getSecond())
                    .hostnameVerifier(Httpxs.unsecured.naiveHostnameVerifier())
                    .build());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private static void setClient(OkHttpClient client) {
        Httpx.sClient = client;
    }

    public static OkHttpClient getClient() {
        if (sClient == null) {
            sClient = createDefaultClient();
        }
        return sClient;
    }

    public static void modifyClient(Consumer<OkHttpClient.Builder> clientModifier) {
        final OkHttpClient.Builder builder = getClient().newBuilder();
        clientModifier.accept(builder);
        // The consumer edits a builder copied from the current client; the shared client is
        // swapped only after the consumer returns.
        sClient = builder.build();
    }

    public static class Builder {
        /**
         * Created together with the Builder, so the User-Agent is fixed at that moment; a URL must
         * be set before execute, or OkHttp's build throws.
         */
        private final Request.Builder okRequest = newOkRequest();
        private boolean mWithLogs;

        public Builder url (String url) {
            okRequest.url(url);
            return this;
        }

        public Builder url (HttpUrl url) {
            okRequest.url(url);
            return this;
        }

        public Builder post (MediaType type, String data) {
            okRequest.post(RequestBody.create(type, data));
            return this;
        }

        public Builder post () {
            // An empty byte array with a null media type, so the body adds no Content-Type.
            return post(RequestBody.create(null, new byte[0]));
        }

        public Builder post (RequestBody body) {
            okRequest.post(body);
            return this;
        }

        public Builder put (MediaType type, String data) {
            okRequest.put(RequestBody.create(type, data));
            return this;
        }

        public Builder head () {
            okRequest.head();
            return this;
        }

        public Builder addHeader (String name, String value) {
            // Appends, so a header name given twice is sent twice; header() below replaces
            // existing values instead.
            okRequest.addHeader(name, value);
            return this;
        }

        public Builder addHeaders (Map<String, String> headers) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                okRequest.addHeader(h.getKey(), h.getValue());
            }
            return this;
        }

        /** @see Request.Builder#header(String, String)  */
        public Builder header(String name, String value) {
            okRequest.header(name, value);
            return this;
        }

        /** @see Request.Builder#header(String, String) */
        public Builder headers (Map<String, String> headers) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                okRequest.header(h.getKey(), h.getValue());
            }
            return this;
        }

        public Builder authBasic(String username, String password) {
            // Credentials.basic produces "Basic " followed by Base64 of "username:password";
            // because addHeader appends, calling this twice sends two Authorization headers.
            return addHeader("Authorization", Credentials.basic(username, password));
        }

        public Builder authBasic(String credentials) {
            return addHeader("Authorization", credentials);
        }

        public Builder withLogs() {
            mWithLogs = true;
            return this;
        }

        public Builder removeAllHeaders() {
            // Clears every header, including the User-Agent added when the Builder was created.
            Headers headers = new Headers.Builder().build();
            okRequest.headers(headers);
            return this;
        }

        public Builder removeHeader(String key) {
            okRequest.removeHeader(key);
            return this;
        }

        /** Remove header by name and put it back after */
        public Builder replaceHeader(String key, String value) {
            okRequest.removeHeader(key);
            okRequest.header(key, value);
            return this;
        }

        public Response execute () throws IOException {
            // create on demand
            OkHttpClient client = mWithLogs
                    ? getClient().newBuilder()
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .build()
                    : getClient();
            return executeRequest(client, okRequest.build());
        }
    }

    public static class Config {
        public static final Config GLOBAL = new Config();
        public long readTimeout = 10_000;
        public String userAgent = null;
    }


    public static class BasicAuthenticator implements Authenticator {
        private final String mUsername;
        private final String mPassword;

        public BasicAuthenticator(String username, String password) {
            mUsername = username;
            mPassword = password;
        }

        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            // Returns a copy of the challenged request with Authorization replaced; since it never
            // returns null, each challenge is retried with the same credentials.
            String credential = Credentials.basic(mUsername, mPassword);
            return response.request().newBuilder()
                    .header("Authorization", credential)
                    .build();
        }
    }
}
