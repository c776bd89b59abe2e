/*
 * Base for background HTTP calls to the merchant server. A subclass builds its URL with
 * buildServiceUrl and passes a request to executeRequest from its run(); start() runs that on a
 * new thread. Each executeRequest call makes a fresh client with 30-second connect and read
 * timeouts and sends the request. It returns the body of a 200 response as text, or an empty
 * string otherwise. It also leaves the outcome in statusCode and failureCode for the subclass to
 * read after the call.
 */
package com.meldaro.merchant.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.meldaro.merchant.startup.DeviceInfo;
import com.meldaro.resources.Strings;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public abstract class HttpTask implements Runnable {

	/**
	 * Opened on the "MERCHANT_APPS_DB_PREF" file, which is a different file from the
	 * "MERCHANT_APPS_PREF" one that UpdateChecker uses.
	 */
	protected SharedPreferences prefs;

	private ConnectivityManager connectivityManager;

	private String packageName;

	private String serverUrl;

	/**
	 * Connection parameters
	 */
	private int connectTimeout = 30000;// 30 seconds
	private int socketTimeout = 30000;// 30 seconds

	/**
	 * Status
	 */
	protected int failureCode = 0;
	/**
	 * statusCode is -1 until a response arrives and then holds its HTTP status. failureCode,
	 * above, becomes -1 on any send or read failure, and executeRequest never sets it back to 0,
	 * so it stays -1 after a later success.
	 */
	protected int statusCode;

	public HttpTask(Context context) {
		this(context, context.getPackageName());
	}

	private HttpTask(Context context, String packageName) {
		prefs = context
				.getSharedPreferences("MERCHANT_APPS_DB_PREF", Context.MODE_PRIVATE);
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.packageName = packageName;
		serverUrl = context.getString(Strings.serverUrl);
	}

	/**
	 * Builds an HTTP/1.1 client with a UTF-8 content charset, plain sockets on port 80 and the
	 * platform's default TLS factory on 443, all behind one thread-safe connection manager. If any
	 * step throws, a bare default client is returned instead, and that client does not carry the
	 * timeouts set in params.
	 */
	private static HttpClient createHttpClient(HttpParams params) {

		HttpClient client;

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			if (params == null) {
				params = new BasicHttpParams();
			}
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		return client;
	}

	/**
	 * Example: for service "actionLog" the result is
	 * <serverUrl>/MerchantApps/service/actionLog/<package name>/<device identifier>. The package
	 * segment is left out only when packageName is null, the device identifier is always last, and
	 * no segment is URL-encoded.
	 */
	protected final String buildServiceUrl(String serviceName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(serverUrl).append("/MerchantApps/service/");
		buffer.append(serviceName);

		if (packageName != null) {
			buffer.append("/");
			buffer.append(packageName);
		}

		buffer.append("/");
		DeviceInfo.load();
		buffer.append(DeviceInfo.getIdentifier());

		return buffer.toString();
	}

	protected final String executeRequest(HttpUriRequest request) {

		String json = "";
		HttpEntity entity;
		InputStream in = null;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		HttpClient httpClient = createHttpClient(httpParams);
		// Reset to -1 so that a request which never gets a response cannot leave behind a status
		// from an earlier call.
		statusCode = -1;

		try {

			// gzip is advertised here and is undone below only when the response's
			// Content-Encoding says gzip.
			request.addHeader("Accept-Encoding", "gzip");
			request.addHeader("Accept", "application/json");
			request.addHeader("User-Agent", System.getProperty("http.agent"));
			HttpResponse response = httpClient.execute(request);

			statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode) {
			// Only a 200 response has its body read; any other status returns the empty string,
			// and statusCode still shows which status came back.
			case HttpStatus.SC_OK:
				entity = response.getEntity();
				in = entity.getContent();
				if (in == null) {
					return json;
				}

				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					in = new GZIPInputStream(in);
				}

				// a read failure marks the request as failed
				try {
					byte[] buffer = new byte[1024];
					ByteArrayBuffer baf = new ByteArrayBuffer(8192);

					// The body is copied in 1 KB reads into a growable buffer until end of stream
					// and then decoded as UTF-8 in one step, so a multi-byte character split
					// across two reads stays intact.
					for (;;) {
						int n = in.read(buffer);
						if (n == -1) {
							break;
						}
						baf.append(buffer, 0, n);
					}

					json = new String(baf.toByteArray(), HTTP.UTF_8);
					baf.clear();
				} catch (Exception e) {
					failureCode = -1;
					e.printStackTrace();
				}

			// The SC_OK case falls through into default, which only leaves the switch.
			default:
				break;
			}

		} catch (Exception e) {
			failureCode = -1;
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Each call owns its client, so its connection manager is shut down here whether the
			// call succeeded or failed, and that client cannot be used again.
			httpClient.getConnectionManager().shutdown();
		}

		return json;

	}

	/**
	 * Each call starts a separate thread running run(), so calling this twice sends the request
	 * twice.
	 */
	public final void start() {
		new Thread(this).start();
	}

}
