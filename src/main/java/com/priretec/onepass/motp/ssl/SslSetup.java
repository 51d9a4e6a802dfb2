/*
 * Keeps one optional CA certificate in shared static state and builds TLS contexts from it. The
 * certificate is read each time createSslContext runs, so setCertificate must be called before the
 * context is created. startRequest hands the call parameters to a new SslRequestThread and starts
 * it.
 */
package com.priretec.onepass.motp.ssl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.priretec.onepass.motp.authnr.pattern.ui.widget.PatternCrypto;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.common.ByteUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * class to initialize API for server communication<br>
 */
public class SslSetup {
	/**
	 * sets the byte[] type certificate
	 * 
	 * @param cert (byte[]|) byte[] type certificate
	 */
	public static void setCertificate(byte[] cert) {
		// Stores the caller's array itself, not a copy, so later changes to that array are seen by
		// the next createSslContext call.
		SslSetup.certificateBytes = cert;

	}

	public static byte[] getCertificate() {
		return certificateBytes;
	}

	/**
	 * Returns null if SSLContext.getInstance fails. It returns a created but uninitialized context
	 * if a later step throws, because every caught exception is only logged.
	 */
	static SSLContext createSslContext(Context context, String certString) {
		Logger2.D("", PatternCrypto.unmaskString(""),
				ByteUtil.decodeString(""));

		SSLContext sslContext = null;

		try {
			Logger2.logDetail("", PatternCrypto.unmaskString(""),
					ByteUtil.decodeString(""));

			sslContext = SSLContext.getInstance(PatternCrypto.unmaskString(""));

			// On Android N (API 24) and later the certificate goes to SdkTrustManager; on older
			// releases it goes to FallbackTrustManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				sslContext.init(null,
						new TrustManager[] { new SdkTrustManager(certificateBytes) },
						new SecureRandom());
			} else {
				// With a null or empty certificate, FallbackTrustManager checks chains only
				// against the platform default trust store.
				sslContext.init(null,
						new TrustManager[] { new FallbackTrustManager(certificateBytes) },
						new SecureRandom());
			}
		} catch (NoSuchAlgorithmException e) {
			Logger2.L("", ByteUtil.decodeString(""),
					PatternCrypto.unmaskString("") + e.getMessage());
		} catch (KeyManagementException e) {
			Logger2.L("", ByteUtil.decodeString(""),
					PatternCrypto.unmaskString("") + e.getMessage());
		} catch (KeyStoreException e) {
			Logger2.L("", ByteUtil.decodeString(""),
					PatternCrypto.unmaskString("") + e.getMessage());
		} catch (CertificateException e) {
			Logger2.L("", ByteUtil.decodeString(""),
					PatternCrypto.unmaskString("") + e.getMessage());
		} catch (IOException e) {
			Logger2.L("", ByteUtil.decodeString(""),
					PatternCrypto.unmaskString("") + e.getMessage());
		}

		Logger2.D("", ByteUtil.decodeString(""),
				PatternCrypto.unmaskString(""));
		return sslContext;
	}

	/**
	 * Returns as soon as the thread starts and does not wait for the request to finish.
	 */
	public static void startRequest(Context context, String url, int timeout,
			String protocolData, String httpURLType, Handler handler) {
		SslRequestThread sslRequestThread = new SslRequestThread(url,
				protocolData, httpURLType, timeout, context, handler);
		sslRequestThread.start();
	}

	/**
	 * Null until setCertificate is called, and shared by every context built afterwards.
	 */
	private static byte[] certificateBytes;
	public static final String unusedTextR = "";
	public static final String unusedTextN = "";
	public static final String unusedTextO = "";
	public static final String unusedTextZ = "";
	public static final String unusedTextJ = "";
	static int connectTimeout = 10000;
	static int readTimeout = 30000;
	private static final String unusedTextH = "";
}
