package com.priretec.onepass.motp.ssl;

import com.priretec.onepass.motp.api.SmartOTPSiteInfoManager;
import com.priretec.onepass.motp.authnr.fingerprint.ui.api.FingerprintDesign;
import com.priretec.onepass.motp.common.Logger2;
import com.dalleria.common.logger.OPLoggerManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 
 * <p>
 * Handles two sets of CAs.<br>
 * If an additional CA certificate is given, it is verified first.
 * If that verification fails, the platform's default TrustManager is used.
 * </p>
 */
public class FallbackTrustManager implements X509TrustManager {
	
	/**
	 * Platform default TrustManager
	 */
	private X509TrustManager defaultTrustManager;
	
	/**
	 * TrustManager to process custom certificates
	 */
	private X509TrustManager customTrustManager = null;
	
	/**
	 * Issuer certificates (not used)
	 */
	private X509Certificate[] issuerCertificates = null;

	/**
	 * 
	 * constructor<br>
	 * 
	 * @param certs (byte[]|) Additional CA
	 * @throws KeyStoreException KeyStore error occurred
	 * @throws NoSuchAlgorithmException Error occurred while creating an algorithm
	 * @throws CertificateException Certificate error occurred
	 * @throws IOException Error while loading the key store, or no default TrustManager was found
	 */
	public FallbackTrustManager(byte[] certs) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		Logger2.D(logTag, FingerprintDesign.decodeString(""), SmartOTPSiteInfoManager.decodeString(""));
		customTrustManager = null;
		if (certs != null && certs.length > 0) {
			customTrustManager = createCustomTrustManager(certs);
		}
		defaultTrustManager = createDefaultTrustManager();
		
		if (defaultTrustManager == null) {
			Logger2.L(logTag, FingerprintDesign.decodeString(""), SmartOTPSiteInfoManager.decodeString(""));
			Logger2.D(logTag, FingerprintDesign.decodeString(""), SmartOTPSiteInfoManager.decodeString(""));
			throw new IOException(FingerprintDesign.decodeString(""));
		}
		
		Logger2.D(logTag, SmartOTPSiteInfoManager.decodeString(""), FingerprintDesign.decodeString(""));
	}

	/**
	 * 
	 * constructor<br>
	 * <p>
	 * Creates a FallbackTrustManager object without specifying a certificate<br>
	 * </p>
	 * 
	 * @throws KeyStoreException KeyStore error occurred
	 * @throws NoSuchAlgorithmException Error occurred while creating an algorithm
	 * @throws CertificateException Certificate error occurred
	 * @throws IOException No default TrustManager was found
	 */
	public FallbackTrustManager() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		this(null);
	}

	/**
	 * 
	 * adds certificates signed by a CA to an issuer list<br>
	 * 
	 * @param issuers (ArrayList&lt;X509Certificate&gt;|) Aggregates a list of certificate signed by a CA.
	 * @param trustManager (X509TrustManager|) Used to verify a certificate.
	 */
	private void addAcceptedIssuers(ArrayList<X509Certificate> issuers,
			X509TrustManager trustManager) {
		Logger2.D(logTag, FingerprintDesign.decodeString(""),
				SmartOTPSiteInfoManager.decodeString(""));
		for (X509Certificate cert : trustManager.getAcceptedIssuers()) {
			issuers.add(cert);
		}
		Logger2.D(logTag, FingerprintDesign.decodeString(""),
				SmartOTPSiteInfoManager.decodeString(""));
	}

	/**
	 * 
	 * selects X509TrustManager in a list of TrustMangers<br>
	 * 
	 * @param tmf (TrustManagerFactory|) TrustManagerFactory object
	 * @return (X509TrustManager) X509TrustManager object
	 */
	private X509TrustManager findX509TrustManager(TrustManagerFactory tmf) {
		Logger2.D(logTag, FingerprintDesign.decodeString(""),
				SmartOTPSiteInfoManager.decodeString(""));
		TrustManager tms[] = tmf.getTrustManagers();
		for (int i = 0; i < tms.length; i++) {
			if (tms[i] instanceof X509TrustManager) {
				Logger2.D(logTag, FingerprintDesign.decodeString(""),
						SmartOTPSiteInfoManager.decodeString(""));
				return (X509TrustManager) tms[i];
			}
		}
		Logger2.D(logTag, FingerprintDesign.decodeString(""),
				SmartOTPSiteInfoManager.decodeString(""));
		return null;
	}

	/**
	 * 
	 * creates and initializes the TrustManager of Android<br>
	 * 
	 * @throws KeyStoreException KeyStore error occurred
	 * @throws NoSuchAlgorithmException Error occurred while creating an algorithm
	 */
	private X509TrustManager createDefaultTrustManager()
			throws KeyStoreException, NoSuchAlgorithmException {
		Logger2.D(logTag, SmartOTPSiteInfoManager.decodeString(""),
				FingerprintDesign.decodeString(""));

		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		
		Logger2.D(logTag, SmartOTPSiteInfoManager.decodeString(""),
				FingerprintDesign.decodeString(""));
		return findX509TrustManager(tmf);
	}

	/**
	 * 
	 * creates and initializes a TrustManager for the given certificate<br>
	 * 
	 * @param certs (byte[]|) Additional CA
	 * @throws CertificateException Certificate error occurred
	 * @throws NoSuchAlgorithmException Error occurred when it fails to create the algorithm
	 * @throws KeyStoreException KeyStore error occurred
	 * @throws IOException Error occurred while loading the key store
	 */
	private X509TrustManager createCustomTrustManager(byte[] certs)
			throws CertificateException, NoSuchAlgorithmException,
			KeyStoreException, IOException {
		Logger2.D(logTag, SmartOTPSiteInfoManager.decodeString(""),
				FingerprintDesign.decodeString(""));
		if (certs == null) {
			Logger2.L(logTag, SmartOTPSiteInfoManager.decodeString(""),
					FingerprintDesign.decodeString(""));
			Logger2.D(logTag, SmartOTPSiteInfoManager.decodeString(""),
					FingerprintDesign.decodeString(""));
			return null;
		}

		ByteArrayInputStream byteIn = new ByteArrayInputStream(certs);
		CertificateFactory cf = CertificateFactory.getInstance(SmartOTPSiteInfoManager.decodeString(""));
		X509Certificate cert = (X509Certificate) cf.generateCertificate(byteIn);

		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null);
		ks.setCertificateEntry(FingerprintDesign.decodeString(""), cert);
		tmf.init(ks);
		
		Logger2.D(logTag, SmartOTPSiteInfoManager.decodeString(""),
				FingerprintDesign.decodeString(""));
		return findX509TrustManager(tmf);
	}

	/**
	 * 
	 * checks client certificates <br>
	 * <p>
	 * Verifies with the custom TrustManager first and falls back to the
	 * default TrustManager if that fails.<br>
	 * </p>
	 * 
	 * @param xcs (X509Certificate[]|) Supplied certificate
	 * @param string (String|) Authentication algorithm
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] xcs, String string)
			throws CertificateException {

		Logger2.D(logTag, FingerprintDesign.decodeString(""),
				SmartOTPSiteInfoManager.decodeString(""));
		
		if (customTrustManager != null) {
			try {
				customTrustManager.checkClientTrusted(xcs, string);
			} catch (CertificateException e) {
				Logger2.L(logTag, FingerprintDesign.decodeString(""),
						SmartOTPSiteInfoManager.decodeString("") + e.getMessage());
				Logger2.L(logTag, FingerprintDesign.decodeString(""),
						SmartOTPSiteInfoManager.decodeString(""));
				defaultTrustManager.checkClientTrusted(xcs, string);
			}
		} else {
			defaultTrustManager.checkClientTrusted(xcs, string);
		}
		
		Logger2.D(logTag, FingerprintDesign.decodeString(""),
				SmartOTPSiteInfoManager.decodeString(""));
	}

	/**
	 * 
	 * checks server certificates<br>
	 * <p>
	 * Verifies with the custom TrustManager first and falls back to the
	 * default TrustManager if that fails.
	 * </p>
	 * 
	 * @param xcs (X509Certificate[]|) Supplied certificate
	 * @param string (String|) Authentication algorithm
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] xcs, String string)
			throws CertificateException {
		
		Logger2.D(logTag, SmartOTPSiteInfoManager.decodeString(""),
				FingerprintDesign.decodeString(""));

		// print a certificate chain
		int i = 0;
		if (OPLoggerManager.GetIsWritableLog()) {
			for (X509Certificate xc : xcs) {
				Logger2.logDetail(logTag, SmartOTPSiteInfoManager.decodeString(""),
						FingerprintDesign.decodeString("") + i++);
				Logger2.logDetail(logTag, SmartOTPSiteInfoManager.decodeString(""),
						FingerprintDesign.decodeString("") + xc.getIssuerDN());
				Logger2.logDetail(logTag, SmartOTPSiteInfoManager.decodeString(""),
						FingerprintDesign.decodeString("")
								+ xc.getSubjectDN());
			}
		}

		if (customTrustManager != null) {
			try {
				customTrustManager.checkServerTrusted(xcs, string);
			} catch (CertificateException e) {
				Logger2.L(logTag, SmartOTPSiteInfoManager.decodeString(""),
						FingerprintDesign.decodeString("") + e.getMessage());
				Logger2.L(logTag, SmartOTPSiteInfoManager.decodeString(""),
						FingerprintDesign.decodeString(""));
				defaultTrustManager.checkServerTrusted(xcs, string);
			}
		} else {
			defaultTrustManager.checkServerTrusted(xcs, string);
		}
		
		Logger2.D(logTag, SmartOTPSiteInfoManager.decodeString(""),
				FingerprintDesign.decodeString(""));
	}

	/**
	 * 
	 * @return (X509Certificate[]) Issuer list
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		Logger2.D(logTag, FingerprintDesign.decodeString(""),
				SmartOTPSiteInfoManager.decodeString(""));

		X509Certificate[] issuers;
		if (customTrustManager != null) {
			Logger2.logDetail(logTag, FingerprintDesign.decodeString(""),
					SmartOTPSiteInfoManager.decodeString(""));
			issuers = customTrustManager.getAcceptedIssuers();
		} else {
			Logger2.logDetail(logTag, FingerprintDesign.decodeString(""),
					SmartOTPSiteInfoManager.decodeString(""));
			issuers = defaultTrustManager.getAcceptedIssuers();
		}
		
		Logger2.D(logTag, FingerprintDesign.decodeString(""),
				SmartOTPSiteInfoManager.decodeString(""));
		return issuers;
	}
	
	/**
	 *	Log tag
	 */
	private final String logTag = "OTPTrustManager";
}
