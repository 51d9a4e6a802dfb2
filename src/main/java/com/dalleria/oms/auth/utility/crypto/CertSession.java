package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Environment;

import com.dalleria.oms.asm.context.LocalFailCountContext;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

/**
 * 인증서 발급 요청을 수행하는 connection management class
 */
public class CertSession extends SecureChannel2 {

	private static final String emptyValue = "";
	private String serverHost; 
	private int serverPort, timeout;
	private int resultCode;
	private boolean cleanupEnabled;
	private String keyName;
	private boolean initialized, running;
	private SecureSocketClient socketClient;
	private Context context;

	public boolean getRunning() { return running; }
	public void setRunning(boolean value) { running = value; }
	
	/** Constructor
	 * @param host string representation for IP address
	 * @param port int number for port
	 * @param timeoutSeconds connection timeout setting value */
	public CertSession(String host, int port, String altKeyName, int timeoutSeconds, Context context) {
		super(context);	
		this.context = context;
		serverHost = host;
		serverPort = port;
		keyName = altKeyName;
		timeout = timeoutSeconds;
	}
	public CertSession(String xfdfStr, String host, int port, String altKeyName, int timeoutSeconds, Context context) {
		super(xfdfStr, context);
		this.context = context;
		serverHost = host;
		serverPort = port;
		keyName = altKeyName;
		timeout = timeoutSeconds;
	}
	
	/** set Cleanup settings
	 * @param value true to enable clean memory, false to disable memory clean */
	public void setCleanupEnabled(boolean value) { cleanupEnabled = value; }
	
	/** read a length-prefixed packet from the transport channel
	 * @throws IOException
	 * @throws Exception
	 * @throws CryptoException */
	private byte[] padDeviceNumber() throws EOFException, IOException, Exception, CryptoException {
		byte[] headerBuf = new byte[3];
		socketClient.readFully(headerBuf);
		int length = (headerBuf[1] & 0xFF) * 256 + (headerBuf[2] & 0xFF);

		if(length < 0 || length > 8192)
			throw new Exception(LocalFailCountContext.decodeString("") + length);

		byte[] byteBuffer = new byte[length];
		socketClient.readFully(byteBuffer);

		return byteBuffer;
	}
	
	/** write opcode, length and value to raw data channel
	 * @param value buffer to write on transport channel
	 * @param opcode byte for operation code
	 * @throws IOException
	 * @throws Exception
	 * @throws CryptoException */
	private void writePacket(byte[] value, int opcode) throws IOException, Exception, CryptoException {
		byte bufferPlain[] = new byte[value.length + 3];

		bufferPlain[0] = (byte)opcode;
		bufferPlain[1] = (byte)(value.length >>> 8 & 0xff);
		bufferPlain[2] = (byte)(value.length & 0xff);
		System.arraycopy(value, 0, bufferPlain, 3, value.length);
		socketClient.write(bufferPlain);
	}
	
	/** send the request packet and get response */
	public int sendAndReceive() throws IOException, Exception, CryptoException {
		writePacket(readTransport(), 1);		
		return writeChunk(padDeviceNumber());
	}

	/** initialize transport channel with remote terminal, and handshake with 1st packet */
	public void connect() throws IOException, Exception, CryptoException {	
		if(socketClient == null) {
			socketClient = new SecureSocketClient(serverHost, serverPort, keyName, timeout);
			setCleanupEnabled(true);	
		}
		if(!initialized) {
			/* first request, retried once on -100 */
			resultCode = sendAndReceive();	
			if(resultCode == -100)
				resultCode = sendAndReceive();
			else if(resultCode > 0) 
				initialized = true;
		}				
		initialized = true;
	}

	/** establish secure connection and fetch payload
	 * @return received xfdf message, null on failure
	 * @throws CryptoException
	 */
	public String fetchPayload() throws CryptoException {
		String xfdfPacket = null;
		DebugLog.logValue("", SealedEnvelope.xorReverseChars(""));
		String state = Environment.getExternalStorageState();
		if(!state.equals(LocalFailCountContext.decodeString(""))) throw new CryptoException(SealedEnvelope.xorReverseChars(""));
		DebugLog.logValue("", LocalFailCountContext.decodeString(""));
		
		try {
			DebugLog.logMessage(SealedEnvelope.xorReverseChars(""));
			connect();	/* Initialize socket connection with remote server */
			DebugLog.logMessage(LocalFailCountContext.decodeString(""));
			writePacket(generateHandshake(), 101);	/* write handshake packet to socket channel */
			DebugLog.logMessage(SealedEnvelope.xorReverseChars(""));
			xfdfPacket = new String(decryptPayload(padDeviceNumber()));
			DebugLog.logMessage(LocalFailCountContext.decodeString("") + xfdfPacket);
			initialized = true;

			DebugLog.logMessage(SealedEnvelope.xorReverseChars(""));
			writePacket(encryptHeader(), 103);	/* write packed header message to socket channel */
			DebugLog.logMessage(LocalFailCountContext.decodeString(""));			
		} catch(IOException e) {
			if(cleanupEnabled) {
				cleanupEnabled = false;
				closeTransport();
			}
		} catch(CryptoException e) {
			if(cleanupEnabled) {
				cleanupEnabled = false;
				closeTransport();
			}
		} catch(Exception e) {
			if(cleanupEnabled) {
				cleanupEnabled = false;
				closeTransport();
			}		
		}
		return xfdfPacket;
	}

	/** establish secure connection and fetch certificate & private key
	 * @return result code, negative values if fail
	 */
	public int execute() {
		try {
			connect();	/* Initialize socket connection with remote server */
		}
		catch(Exception e) {
			return -207;	
		}

		try {
			setRunning(true);
			verifyHandshake(padDeviceNumber());	/* decrypt handshaking payload from raw data array */			
			writePacket(encryptStatusRequest(), 105);	/* write packed status message to socket channel */
			resultCode = verifyResponse(padDeviceNumber());	/* verify response */
			if(!saveCertificate()) return -208;	/* save certificate and key files */
		} catch(IOException e) {
			resultCode = cleanupEnabled ? -208 : -209;
		}
		catch(Exception e) {
			resultCode = -210;
		}
		finally {
			if(cleanupEnabled) closeTransport();
		}
		
		return resultCode;
	}

	/* save the received certificate and key into the store directory
	 * @return true on success */
	private boolean saveCertificate() throws IOException {
		String issuerString, certPath, parentPath;
		File certDir, parentDir;

		try {
			CertificateInfo certProcessor = new CertificateInfo(sessionKey);

			DebugLog.logMessage(SealedEnvelope.xorReverseChars(""));
			issuerString = certProcessor.getFirstText();
			DebugLog.logMessage(LocalFailCountContext.decodeString(""));
			
			if(issuerString.equals(CertStoreNames.yessignName)) 	 parentPath = CertStoreNames.yessignUserDir;
			else if(issuerString.equals(CertStoreNames.signKoreaName)) parentPath = CertStoreNames.signKoreaUserDir;
			else if(issuerString.equals(CertStoreNames.kicaName)) 	 parentPath = CertStoreNames.kicaUserDir;
			else if(issuerString.equals(CertStoreNames.crossCertName)) parentPath = CertStoreNames.crossCertUserDir;
			else if(issuerString.equals(CertStoreNames.tradeSignName)) parentPath = CertStoreNames.tradeSignUserDir;
			else if(issuerString.equals(emptyValue)) parentPath = CertStoreNames.ncaSignUserDir;
			else {
				if(!isSingleName(issuerString)) return false;
				parentPath = SealedEnvelope.xorReverseChars("") + issuerString + LocalFailCountContext.decodeString("") + CertStoreNames.userName;
				parentDir = new File(SealedEnvelope.xorReverseChars("") + issuerString);
				if(!parentDir.exists()) parentDir.mkdir();
				parentDir = new File(parentPath);
				if(!parentDir.exists()) parentDir.mkdir();
			}
			DebugLog.logMessage(LocalFailCountContext.decodeString(""));
			CertificateStore.createStorageDirectories();	/* create store directories */
			DebugLog.logMessage(SealedEnvelope.xorReverseChars(""));
			String certName = certProcessor.encodeTextValue();
			if(!isSingleName(certName)) return false;
			certPath = parentPath + LocalFailCountContext.decodeString("") + certName;
			certDir = new File(certPath);
			certDir.mkdir();
			DebugLog.logMessage(SealedEnvelope.xorReverseChars("") + certPath + LocalFailCountContext.decodeString(""));
			DebugLog.logValue("cert", sessionKey);
			DebugLog.logValue(SealedEnvelope.xorReverseChars(""), derivedKey);
			CryptoByteUtils.writeBytes(certPath + LocalFailCountContext.decodeString(""), sessionKey, false);	/* save certificate file */
			CryptoByteUtils.writeBytes(certPath + SealedEnvelope.xorReverseChars(""), derivedKey, false);	/* save key file */
			for (int i = 0; i < sessionKey.length; i++) sessionKey[i] = 0;
			DebugLog.logMessage(LocalFailCountContext.decodeString(""));
			DebugLog.logValue("cert", sessionKey);
			sessionKey = null;  
			for (int i = 0; i < derivedKey.length; i++) derivedKey[i] = 0;
			DebugLog.logMessage(SealedEnvelope.xorReverseChars(""));
			DebugLog.logValue(LocalFailCountContext.decodeString(""), derivedKey);
			derivedKey = null;

			DebugLog.logMessage(SealedEnvelope.xorReverseChars(""));
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/* true if the name denotes a single entry inside its parent directory */
	private static boolean isSingleName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
				&& !name.equals(".") && !name.equals("..");
	}

	/** invalidate secure channel */
	public void closeTransport() {
		try {
			socketClient.close();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}

}
