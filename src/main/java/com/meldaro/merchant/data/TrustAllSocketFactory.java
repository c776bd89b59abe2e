/*
 * Supplies TLS sockets to Apache HttpClient from an SSLContext with a single trust manager. That
 * manager forwards every client and server check to the platform's default X.509 trust manager for
 * the given trust store. Both createSocket overrides take their sockets from that context, and the
 * layered one also runs the inherited host name verifier before returning.
 */
package com.meldaro.merchant.data;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS sockets whose server certificates are checked against the given trust store (the
 * platform's when it is null) and whose host names are verified.
 */
public final class TrustAllSocketFactory extends SSLSocketFactory {
	/**
	 * Built once in the constructor; both overrides below create their sockets from it rather than
	 * from the superclass's own setup.
	 */
	SSLContext sslContext;

	public TrustAllSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		sslContext = SSLContext.getInstance("TLS");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);
		// Assumes the first manager from the default factory is an X509TrustManager; if it is not,
		// the cast throws ClassCastException and construction fails.
		final X509TrustManager trusted = (X509TrustManager) tmf.getTrustManagers()[0];

		X509TrustManager tm = new X509TrustManager() {
			public final void checkClientTrusted(
					X509Certificate[] chain, String authType) throws CertificateException {
				trusted.checkClientTrusted(chain, authType);
			}

			public final void checkServerTrusted(
					X509Certificate[] chain, String authType) throws CertificateException {
				trusted.checkServerTrusted(chain, authType);
			}

			public final X509Certificate[] getAcceptedIssuers() {
				return trusted.getAcceptedIssuers();
			}
		};

		// No key managers are passed, so no client certificate is offered, and a null random
		// source lets the platform pick its own.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public final Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// Checks the caller's host name against the certificate the socket presents; on a mismatch
		// verify throws an IOException and the socket is not returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
