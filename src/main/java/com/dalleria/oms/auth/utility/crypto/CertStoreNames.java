/*
 * Constants naming certificate stores and their directory paths under /sdcard/NPKI. Each store has
 * a name and an absolute directory, and some also have a relative path and a USER subdirectory.
 * CertSession compares a certificate's issuer text with the name constants to choose the user
 * directory where the certificate and key files are written.
 */
package com.dalleria.oms.auth.utility.crypto;

public interface CertStoreNames {

	/* certificate store names */
	public final static String 	signKoreaName = "SignKorea", signKoreaDir = "/sdcard/NPKI/SignKorea", signKoreaRelDir = "NPKI/SignKorea";
	public final static String 	crossCertName = "CrossCert", crossCertDir = "/sdcard/NPKI/CrossCert", crossCertRelDir = "NPKI/CrossCert";
	public final static String 	tradeSignName = "TradeSign", tradeSignDir = "/sdcard/NPKI/TradeSign", tradeSignRelDir = "NPKI/TradeSign";

	public final static String 	kisaName = "KISA", kicaName = "KICA", yessignName = "yessign";
	public final static String 	kisaDir = "/sdcard/NPKI/KISA", kicaDir = "/sdcard/NPKI/KICA", yessignDir = "/sdcard/NPKI/yessign";
	public final static String 	yessignRelDir = "NPKI/yessign";

	/**
	 * CertSession appends userName to the issuer text to build a directory when the issuer matches
	 * none of the listed names.
	 */
	public final static String 	npkiDir = "/sdcard/NPKI", userName = "USER";
	/**
	 * Each user directory is its store directory plus "/" and userName, so the two constants must
	 * be changed together.
	 */
	public final static String 	signKoreaUserDir = "/sdcard/NPKI/SignKorea/USER", crossCertUserDir = "/sdcard/NPKI/CrossCert/USER", yessignUserDir = "/sdcard/NPKI/yessign/USER";
	public final static String 	tradeSignUserDir = "/sdcard/NPKI/TradeSign/USER", ncaSignUserDir = "/sdcard/NPKI/NCASign/USER", kicaUserDir = "/sdcard/NPKI/KICA/USER";

	public final static String 	additionalStoreName = "", additionalStoreDir = "", additionalStoreRelDir = "";
	public final static String 	additionalStoreUserDir = "", additionalStorePath = "", additionalStoreValue = "";

}
