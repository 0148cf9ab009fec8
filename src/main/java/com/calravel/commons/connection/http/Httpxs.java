/*
 * Builds the TLS pieces that Httpx.installSslGag puts on the shared client. socketFactory gets the
 * platform's default X509TrustManager via defaultTrustManager, initializes an SSLContext with it
 * and returns the factory together with that manager, because OkHttp's sslSocketFactory takes
 * both. naiveHostnameVerifier returns the verifier HttpsURLConnection uses by default.
 */
package com.calravel.commons.connection.http;

import androidx.annotation.NonNull;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.Pair;

public final class Httpxs {
	final static class unsecured {
		/**
		 * Create an SSL socket factory which validates certificates with the platform's
		 * default trust manager.
		 */
		static Pair<SSLSocketFactory, X509TrustManager> socketFactory() throws KeyManagementException, NoSuchAlgorithmException {
			final SSLContext sslContext = SSLContext.getInstance("SSL");
			final X509TrustManager trustManager = defaultTrustManager();
			// Null key managers mean no client certificate is offered.
			sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
			final SSLSocketFactory socketFactory = sslContext.getSocketFactory();
			return new Pair<>(socketFactory, trustManager);
		}

		/**
		 * Returns the platform's default HostnameVerifier.
		 */
		@NonNull
		static HostnameVerifier naiveHostnameVerifier() {
			return HttpsURLConnection.getDefaultHostnameVerifier();
		}

		@NonNull
		private static X509TrustManager defaultTrustManager() throws KeyManagementException, NoSuchAlgorithmException {
			final TrustManagerFactory factory =
					TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			try {
				// A null KeyStore makes the factory load the platform's default trust store; a
				// KeyStoreException is wrapped so callers deal with only two exception types.
				factory.init((KeyStore) null);
			} catch (KeyStoreException e) {
				throw new KeyManagementException(e);
			}
			// The first X509TrustManager found is used.
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
			throw new KeyManagementException("No X509TrustManager available");
		}
	}

}
