/*
 * Lists certificate entries found under the /sdcard/NPKI tree on external storage. For the HSM
 * variant, it also filters those entries against issuer and serial pairs taken from a KSHsmNet
 * result. Both listing methods first require a specific external-storage state and then make sure
 * the directory tree exists. They then walk the USER folder of each top-level NPKI entry through
 * listCertificatesIn, which turns every readable subfolder into a ValidityPeriod labelled with
 * that folder's path. listHsmCertificates then reads files beside each label and keeps only the
 * entries that containsMatchingCertificate accepts.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.os.Environment;

import com.dalleria.oms.asm.storage.AuthenticatorRecord;
import com.dalleria.oms.auth.storage.AuthSetup;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class CertificateStore implements CertStoreNames
{

	public static Vector<ValidityPeriod> listCertificates() throws CryptoException {
		String externalState = Environment.getExternalStorageState();
		// The state returned by Environment is compared with a decoded constant; any other state
		// throws before any directory is created or read.
		if (!externalState.equals(AuthSetup.decodeText("")))
			throw new CryptoException(AuthenticatorRecord.xorDecode(""));
		// Creating the tree first means the NPKI root exists when list() is called on it.
		createStorageDirectories();
		Vector<ValidityPeriod> certificates = new Vector<ValidityPeriod>();
		new Vector<String>();
		String[] filenames = (new File("/sdcard/NPKI")).list();
		for (int i = 0; i < filenames.length; i++)
		{
			// Each top-level entry is scanned at its USER subfolder; an entry without one yields
			// an empty vector, because listCertificatesIn checks exists() first.
			Vector<ValidityPeriod> userCertificates = listCertificatesIn(new StringBuilder().insert(0,  AuthSetup.decodeText("")).append(filenames[i]).append(AuthenticatorRecord.xorDecode("")).append("USER").toString());
			for (int j = 0; j < userCertificates.size(); j++)
				certificates.addElement(userCertificates.elementAt(j));

		}
		return certificates;
	}
	public static Vector<ValidityPeriod> listHsmCertificates(KSHsmNet hsmData) throws CryptoException
	{
		String externalState = Environment.getExternalStorageState();
		if (!externalState.equals(AuthSetup.decodeText("")))
			throw new CryptoException(AuthenticatorRecord.xorDecode(""));
		createStorageDirectories();
		Vector<ValidityPeriod> allCertificates = new Vector<ValidityPeriod>();
		new Vector<ValidityPeriod>();
		Vector<ValidityPeriod> matchedCertificates = new Vector<ValidityPeriod>();
		String[] filenames = (new File("/sdcard/NPKI")).list();
		for (int i = 0; i < filenames.length; i++)
		{
			Vector<ValidityPeriod> certificates = listCertificatesIn(new StringBuilder().insert(0,  AuthSetup.decodeText("")).append(filenames[i]).append(AuthenticatorRecord.xorDecode("")).append("USER").toString());
			for (int j = 0; j < certificates.size(); j++)
				allCertificates.addElement(certificates.elementAt(j));
		}

		// The label is the certificate folder path set by listCertificatesIn, so appending a file
		// suffix reaches a file inside that folder.
		for (int i = 0; i < allCertificates.size(); i++)
		{
			String certLabel = allCertificates.elementAt(i).getLabel();
			try {
				byte[] certData = CryptoByteUtils.readFile(new StringBuilder().insert(0,  certLabel).append(AuthSetup.decodeText("")).toString());
				// Any exception for one certificate, including one thrown while parsing in
				// containsMatchingCertificate, is printed and only that certificate is left out.
				if (containsMatchingCertificate(certData, hsmData) == true)
				{
					// The kept entry is rebuilt from a second file in the same folder rather than
					// reused from allCertificates.
					matchedCertificates.addElement(new ValidityPeriod(CryptoByteUtils.readFile(new StringBuilder().insert(0,  certLabel).append(AuthenticatorRecord.xorDecode("")).toString()), certLabel));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return matchedCertificates;
	}

	/**
	 * Returns true when the certificate's issuer text and serial number both equal those in any of
	 * the first getLevel() result blocks; a level of 0 accepts every certificate without parsing
	 * it.
	 */
	private static boolean containsMatchingCertificate(byte[] certData, KSHsmNet hnmData) throws CryptoException, UnsupportedEncodingException
	{
		int resultCount = hnmData.getLevel();
		DebugLog.print(new StringBuilder().insert(0,  AuthSetup.decodeText("")).append(resultCount).toString());
		if (resultCount == 0)
			return true;
		
		CertificateInfo certificateInfo = new CertificateInfo(certData);
		// publicKey holds the certificate's serialNumber, which is what each block's bytes after
		// the separator are compared with.
		byte[] publicKey = certificateInfo.serialNumber;
		
		String issuerName = new StringBuilder().insert(0, certificateInfo.getFirstText()).append(AuthenticatorRecord.xorDecode("")).toString();
		byte[][] resultBlocks = hnmData.getResultBlocks();
		
		for (int i = 0; i < resultCount; i++) {
		    // each block is "<issuer>;<public key>"
		    int ksIndex = 0;
		    // Finds the first 0x3B byte (';'). Example: a 5-byte block "AB;xy" stops at ksIndex 2,
		    // giving a 2-byte issuer and a 5-2-1 = 2-byte value. A block with no 0x3B leaves
		    // ksIndex at the length, so the value length is -1 and the allocation throws.
		    while (ksIndex < resultBlocks[i].length && resultBlocks[i][ksIndex] != 0x3B) {
		        ksIndex++;
		    }

		    byte[] issuerNameBytes = new byte[ksIndex];
		    byte[] ksPublicKey = new byte[resultBlocks[i].length - ksIndex - 1];

		    System.arraycopy(resultBlocks[i], 0, issuerNameBytes, 0, ksIndex);
		    System.arraycopy(resultBlocks[i], ksIndex + 1, ksPublicKey, 0, resultBlocks[i].length - ksIndex - 1);

		    // Decoded with the platform default charset and compared exactly with issuerName,
		    // which already has a decoded suffix appended.
		    String ksIssuerName = new String(issuerNameBytes);
		    if (ksIssuerName.compareTo(issuerName) == 0 && CryptoByteUtils.bytesEqual(ksPublicKey, publicKey)) {
		        return true;
		    }
		}

		return false;		
}
	
	/**
	 * Returns one ValidityPeriod for each entry of storagePath whose data file reads and parses; a
	 * missing directory gives an empty vector. The label is storagePath, a decoded separator and
	 * the entry name, and the data file is that label plus a decoded suffix. Any failure is
	 * printed and that entry is skipped.
	 */
	public static Vector<ValidityPeriod> listCertificatesIn(String storagePath) {
        File directory = new File(storagePath);
        Vector<ValidityPeriod> validityPeriods = new Vector<ValidityPeriod>();

        if (directory.exists()) {
            String[] fileNames = directory.list();
            for (String fileName : fileNames) {
                String filePath = storagePath + AuthSetup.decodeText("") + fileName;

                try {
                    byte[] fileData = CryptoByteUtils.readFile(filePath + AuthenticatorRecord.xorDecode(""));
                    ValidityPeriod validityPeriod = new ValidityPeriod(fileData, filePath);
                    validityPeriods.addElement(validityPeriod);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }

        return validityPeriods;
    }

	/**
	 * mkdir creates a single level, so each authority folder is listed before its USER child.
	 * Return values are not checked, so a folder that cannot be created leaves no error here.
	 */
	public static void createStorageDirectories()
	{
		File npkiDir = new File("/sdcard/NPKI");
		if (!npkiDir.exists()) 
			npkiDir.mkdir();
		File kisaDir = new File("/sdcard/NPKI/KISA");
		if (!kisaDir.exists()) 
			kisaDir.mkdir();
		File yessignDir = new File("/sdcard/NPKI/yessign");
		if (!yessignDir.exists()) 
			yessignDir.mkdir();
		File yessignUserDir = new File("/sdcard/NPKI/yessign/USER");
		if (!yessignUserDir.exists()) 
			yessignUserDir.mkdir();
		File signKoreaDir = new File("/sdcard/NPKI/SignKorea");
		if (!signKoreaDir.exists()) 
			signKoreaDir.mkdir();
		File signKoreaUserDir = new File("/sdcard/NPKI/SignKorea/USER");
		if (!signKoreaUserDir.exists()) 
			signKoreaUserDir.mkdir();
		File kicaDir = new File("/sdcard/NPKI/KICA");
		if (!kicaDir.exists()) 
			kicaDir.mkdir();
		File kicaUserDir = new File("/sdcard/NPKI/KICA/USER");
		if (!kicaUserDir.exists()) 
			kicaUserDir.mkdir();
		File crossCertDir = new File("/sdcard/NPKI/CrossCert");
		if (!crossCertDir.exists()) 
			crossCertDir.mkdir();
		File crossCertUserDir = new File("/sdcard/NPKI/CrossCert/USER");
		if (!crossCertUserDir.exists()) 
			crossCertUserDir.mkdir();
		File tradeSignDir = new File("/sdcard/NPKI/TradeSign");
		if (!tradeSignDir.exists())
			tradeSignDir.mkdir();
		File tradeSignUserDir = new File("/sdcard/NPKI/TradeSign/USER");
		if (!tradeSignUserDir.exists())
			tradeSignUserDir.mkdir();
		File rootDir = new File("");
		if (!rootDir.exists())
			rootDir.mkdir();
		File ncaSignUserDir = new File("/sdcard/NPKI/NCASign/USER");
		if (!ncaSignUserDir.exists())
			ncaSignUserDir.mkdir();
	}
}
