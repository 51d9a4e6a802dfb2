/*
 * Talks to a remote key server over a SecureSocketClient using a simple frame: one type byte, a
 * two-byte big-endian length, then the body. sendPacket writes these frames and buildDeviceHeader
 * reads them. The connection is opened lazily. initialize runs a two-step type-1 handshake once,
 * until disconnect resets it. Each public operation builds a body with parent-class helpers, sends
 * it with a fixed type such as 101, 102, 103, 105, 111 or 230, and hands the reply to a
 * parent-class parser. The parent fields that parser fills (mode, messageType, certificates,
 * extraData, payload) later feed getOutput and getCachedOutput. Most int-returning operations turn
 * exceptions into codes: -101 for IOException and -1 for the rest.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.fido.tlv.TlvPacket;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.storage.AuthSetup;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Network-backed channel that also declares itself Parcelable; each constructor overwrites the
 * static instance field with the newest object.
 */
public class KSHsmNet extends SecureChannel3 implements Parcelable {

	private static final String TAG = "";
	private static final String SUB_TAG = "";

	private String host;
	private int port;
	/**
	 * Created on first use and set back to null by disconnect; every read and write goes through
	 * it, so methods that don't open it themselves need an earlier call that did.
	 */
	private SecureSocketClient connection = null;
	private String keyName;
	private ValidityPeriod keyInfo;
	/**
	 * True once initialize has run its handshake; disconnect clears it so the next initialize
	 * repeats the handshake on a fresh connection.
	 */
	private boolean initialized;
	static KSHsmNet instance;

	/**
	 * Public and not set by this class's methods; isReady only reports it.
	 */
	public boolean ready;

	/**
	 * Sends the body from buildHeader as a type-2 frame and returns the third byte of the reply
	 * body, e.g. a reply body {0x00, 0x05, 0x07} yields 7. It opens the connection if needed but
	 * skips the handshake in initialize, and a reply body shorter than three bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte sendCommandAndGetStatus() throws IOException, Exception, CryptoException {
		byte[] buffer = null;

		if (this.connection == null) {
			this.connection = new SecureSocketClient(this.host, this.port);
		} else {
			DebugLog.log(AuthSetup.decodeText(""));
		}

		buffer = buildHeader();

		DebugLog.logDebug(TlvPacket.decodeString(""), buffer);
		sendPacket(buffer, 2);
		buffer = buildDeviceHeader();
		DebugLog.logDebug(AuthSetup.decodeText(""), buffer);
		return buffer[2];
	}

	/**
	 * Records the endpoint and passes keyName to the parent; no socket is opened until the first
	 * exchange.
	 */
	public KSHsmNet(String host, int port, String keyName, Context context) {
		super(keyName, context);
		this.host = host;
		this.port = port;
		this.initialized = false;
		instance = this;
	}

	/**
	 * Closes and drops the connection and clears initialized, so the next operation reconnects and
	 * repeats the handshake. With no connection the null dereference is caught and only logged; if
	 * close throws, connection and initialized keep their old values.
	 */
	public void disconnect() {
		try {
			this.connection.close();
			this.connection = null;
			this.initialized = false;
		} catch (Exception e) {
			DebugLog.log(TlvPacket.decodeString(""));
		}
	}

	public ValidityPeriod getKeyInfo() {
		return this.keyInfo;
	}

	/**
	 * Runs initialize first, sends the body from encryptData as a type-230 frame, and returns what
	 * decryptData makes of the reply body; exceptions propagate to the caller.
	 */
	public byte[] encryptAes(byte[] pt) throws IOException, Exception, CryptoException {
		initialize();

		DebugLog.log(AuthSetup.decodeText(""));

		sendPacket(encryptData(pt), 230);

		DebugLog.log(TlvPacket.decodeString(""));

		byte[] decrypted = decryptData(buildDeviceHeader());

		DebugLog.log(AuthSetup.decodeText(""));
		return decrypted;
	}

	/**
	 * Same as the other constructor, but the parent gets no key name.
	 */
	public KSHsmNet(String host, int port, Context ctx) {
		super(ctx);
		this.host = host;
		this.port = port;
		this.initialized = false;
		instance = this;
	}

	/**
	 * Runs initSession and, when it returns 0, counts the certificates from
	 * CertificateStore.listHsmCertificates that are not currently valid; e.g. three entries with
	 * one not valid give 1. A nonzero initSession code (-1 or -200) is returned unchanged.
	 */
	public int countInactiveKeys() {
		int result = -1;
		try {
			int rc = this.initSession();

			if (rc == 0) {
				int errorCount = 0;
				Vector<ValidityPeriod> validities = CertificateStore.listHsmCertificates(this);
				for (int i = 0; i < validities.size(); i++) {
					if (!validities.elementAt(i).isCurrentlyValid()) {
						errorCount++;
					}
				}
				result = rc == 0 ? errorCount : rc;
			} else {
				return rc;
			}
		} catch (CryptoException e) {
			DebugLog.log(e.toString());
			result = -1;
		} catch (IOException e) {
			DebugLog.log(e.toString());
			result = -101;
		} catch (Exception e) {
			DebugLog.log(e.toString());
			result = -1;
		}
		return result;
	}

	/**
	 * Works like countInactiveKeys but starts with validateKeyName, so only its six pass-through
	 * failure codes, -1 or -200 stop early. The result is again the number of certificates that
	 * are not currently valid, not a count of keys with that name.
	 */
	public int getKeyCountByName(String keyname) {
		int result = -1;
		try {
			int rc = validateKeyName(keyname);

			DebugLog.log(new StringBuilder().insert(0, TlvPacket.decodeString("")).append(rc).append(AuthSetup.decodeText("")).toString());
			if (rc == 0) {
				int errorCount = 0;
				Vector<ValidityPeriod> validities = CertificateStore.listHsmCertificates(this);
				for (int i = 0; i < validities.size(); i++) {
					if (!validities.elementAt(i).isCurrentlyValid()) {
						errorCount++;
					}
				}
				result = rc == 0 ? errorCount : rc;
			} else {
				DebugLog.log(new StringBuilder().insert(0, TlvPacket.decodeString("")).append(rc).append(AuthSetup.decodeText("")).toString());
				return rc;
			}
		} catch (CryptoException e) {
			DebugLog.log(e.toString());
			result = -1;
		} catch (IOException e) {
			DebugLog.log(e.toString());
			result = -101;
		} catch (Exception e) {
			DebugLog.log(e.toString());
			result = -1;
		}
		return result;
	}

	/**
	 * Sends buildPayload as a type-102 frame on the existing connection and returns checkEmpty's
	 * verdict on the reply. It does not call initialize, so without an open connection the write
	 * fails on null and the method returns -1.
	 */
	public int generateKey() {
		int result = -1;
		try {
			sendPacket(buildPayload(), 102);
			byte[] buffer = buildDeviceHeader();
			result = checkEmpty(buffer);
		} catch (CryptoException e) {
			DebugLog.log(e.toString());
			result = -1;
		} catch (IOException e) {
			DebugLog.log(e.toString());
			result = -101;
		} catch (Exception e) {
			DebugLog.log(e.toString());
			result = -1;
		}
		return result;
	}

	/**
	 * Sends buildSecondaryPayload as type 102 and returns verifyMac's code if it is nonzero.
	 * Otherwise it persists the session material through saveKeyStore and maps a failed save to
	 * -100. Like generateKey, it needs the connection already open.
	 */
	public int getStatusCode() throws IOException, Exception, CryptoException {
		byte[] buffer = null;
		sendPacket(buildSecondaryPayload(), 102);

		buffer = buildDeviceHeader();

		DebugLog.logDebug(AuthSetup.decodeText(""), buffer);
		int result = verifyMac(buffer);
		if (result != 0) {
			return result;
		}
		boolean saved = saveKeyStore();

		if (!saved) {
			return -100;
		}
		return result;
	}

	/**
	 * Fetches a result according to mode. Mode 1 sends type 103 and formats what parseMessage
	 * fills in, mode 2 sends type 10 and returns payload decoded with the platform charset, and
	 * any other mode returns null without sending anything.
	 */
	public String getOutput() throws IOException, Exception, CryptoException {
		if (this.mode == 1) {
			StringBuffer buffer = new StringBuffer();
			byte[] payload = buildSimpleRequest();
			DebugLog.logDebug("", new StringBuilder().insert(0, TlvPacket.decodeString("")).append(payload).toString());
			sendPacket(payload, 103);
			byte[] data = buildDeviceHeader();
			DebugLog.logDebug("", new StringBuilder().insert(0, AuthSetup.decodeText("")).append(data).toString());
			parseMessage(data);
			DebugLog.logDebug("", new StringBuilder().insert(0, TlvPacket.decodeString("")).append(this.messageType).toString());
			// Types -1, 1 and 2 give the first certificate alone, 17 and 18 give keyCount
			// certificates each followed by a newline, and 3, 4, 19 and 20 give extraData. Any
			// other type leaves the buffer empty, so an empty string is returned.
			switch (this.messageType) {
			case -1:
			case 1:
			case 2:

				// This case decodes with the platform default charset, unlike the cases below.
				buffer.append(new String(this.certificates[0]));
				DebugLog.logDebug("", new StringBuilder().insert(0, AuthSetup.decodeText("")).append(certificates).toString());
				DebugLog.logDebug("", new StringBuilder().insert(0, TlvPacket.decodeString("")).append(buffer).toString());
				break;

			case 17:
			case 18:
				for (int i = 0; i < this.keyCount; i++) {
					buffer.append(new String(this.certificates[i], TlvPacket.decodeString(""))).append('\n');
				}

				DebugLog.logDebug("", new StringBuilder().insert(0, AuthSetup.decodeText("")).append(certificates).toString());
				DebugLog.logDebug("", new StringBuilder().insert(0, TlvPacket.decodeString("")).append(buffer).toString());
				break;

			case 3:
			case 4:
			case 19:
			case 20:
				buffer.append(new String(this.extraData, AuthSetup.decodeText("")));

				DebugLog.logDebug("", new StringBuilder().insert(0, TlvPacket.decodeString("")).append(extraData).toString());
				DebugLog.logDebug("", new StringBuilder().insert(0, AuthSetup.decodeText("")).append(buffer).toString());
				break;

			}
			return buffer.toString();
		} else if (this.mode == 2) {
			byte[] buffer = buildFinishRequest();
			sendPacket(buffer, 10);
			byte[] data = buildDeviceHeader();
			parseResponseBody(data);
			return new String(this.payload);
		}
		return null;
	}

	// Builds the output from the last parsed message without contacting the server.
	public String getCachedOutput() {
		StringBuffer buffer = new StringBuffer();
		DebugLog.logDebug("", new StringBuilder().insert(0, TlvPacket.decodeString("")).append(this.messageType).toString());
		if (this.mode == 1) {
			// In this offline path, types 1 and 17 give null instead of a string, and 18 is the
			// only type that joins all keyCount certificates. A charset failure for one block is
			// logged and that block is left out.
			switch (this.messageType) {
			case 1:
			case 17:
				return null;

			case -1:
			case 2:
				try {
					buffer.append(new String(this.certificates[0], AuthSetup.decodeText("")));
				} catch (UnsupportedEncodingException e) {
					OnePassLogger.e("", TlvPacket.decodeString(""), e.getMessage());
				}
				DebugLog.logDebug("", new StringBuilder().insert(0, AuthSetup.decodeText("")).append(buffer).toString());
				break;

			case 18:
				for (int i = 0; i < this.keyCount; i++) {
					try {
						buffer.append(new String(this.certificates[i], AuthSetup.decodeText(""))).append('\n');
					} catch (UnsupportedEncodingException e) {
						OnePassLogger.e("", TlvPacket.decodeString(""), e.getMessage());
					}
				}
				break;

			case 3:
			case 4:
			case 19:
			case 20:
				try {
					buffer.append(new String(this.extraData, TlvPacket.decodeString("")));
					DebugLog.logDebug("", new StringBuilder().insert(0, AuthSetup.decodeText("")).append(buffer).toString());
				} catch (UnsupportedEncodingException e) {
					OnePassLogger.e("", TlvPacket.decodeString(""), e.getMessage());
				}
				break;

			}
			DebugLog.logDebug("", new StringBuilder().insert(0, AuthSetup.decodeText("")).append(buffer.toString()).toString());
			return buffer.toString();
		}
		// Mode 2 returns the stored payload as decoded by the platform charset; other modes give
		// null.
		if (this.mode == 2) {
			return new String(this.payload);
		}
		return null;
	}

	/**
	 * Checks the password with PasswordPolicy.checkStoredFile first and returns any nonzero code
	 * unchanged. Mode 1 then signs and sends a type-105 request directly. Other modes first send a
	 * type-12 request and pass its reply to parseExtraData before signing. The result is
	 * checkReply's code for the type-105 reply, with 0 meaning success.
	 */
	public int authenticate(String keyName, byte[] password) {
		PasswordPolicy policy = new PasswordPolicy();
		int rc;
		if (this.mode == 1) {
			try {
				int check = policy.checkStoredFile(keyName, password);
				DebugLog.logDebug(TlvPacket.decodeString(""), new StringBuilder().insert(0, AuthSetup.decodeText("")).append(check).toString());
				if (check != 0) {
					return check;
				}
				// Only the mode 1 branch records the key name.
				this.keyName = keyName;
				byte[] request = buildSignedRequest(keyName, password);
				// Overwrites the caller's password array with zeros once the signed request is
				// built; returns before this point leave the array unchanged.
				for (int i = 0; i < password.length; i++) {
					password[i] = 0;
				}
				// A null request returns the errorCode kept by the parent class.
				if (request == null) {
					DebugLog.logDebug(TlvPacket.decodeString(""), new StringBuilder().insert(0, AuthSetup.decodeText("")).append(errorCode).toString());
					return errorCode;
				}
				sendPacket(request, 105);
				rc = checkReply(buildDeviceHeader());
				DebugLog.logDebug(TlvPacket.decodeString(""), new StringBuilder().insert(0, AuthSetup.decodeText("")).append(rc).toString());
			} catch (CryptoException e) {
				DebugLog.log(e.toString());
				return -1;
			} catch (IOException e) {
				DebugLog.log(e.toString());
				return -101;
			} catch (Exception e) {
				DebugLog.log(e.toString());
				return -1;
			}
		} else {
			try {
				rc = policy.checkStoredFile(keyName, password);
				DebugLog.logDebug(TlvPacket.decodeString(""), new StringBuilder().insert(0, AuthSetup.decodeText("")).append(rc).toString());
				if (rc != 0) {
					return rc;
				}
				// The type-12 reply is parsed before buildSignedRequest runs, keeping the order in
				// which this branch prepares the signed request.
				sendPacket(buildAuthRequest(keyName), 12);
				parseExtraData(buildDeviceHeader());
				byte[] request = buildSignedRequest(keyName, password);
				for (int i = 0; i < password.length; i++) {
					password[i] = 0;
				}
				sendPacket(request, 105);
				rc = checkReply(buildDeviceHeader());
			} catch (CryptoException e) {
				DebugLog.log(e.toString());
				return -1;
			} catch (IOException e) {
				DebugLog.log(e.toString());
				return -101;
			} catch (Exception e) {
				DebugLog.log(e.toString());
				return -1;
			}
		}
		if (rc != 0) {
			DebugLog.logDebug(TlvPacket.decodeString(""), new StringBuilder().insert(0, AuthSetup.decodeText("")).append(rc).toString());
			return rc;
		}
		return 0;
	}

	public boolean isReady() {
		return this.ready;
	}

	public String getDataString() {
		return new String(this.extraData);
	}

	public int getLastStatus() {
		DebugLog.log(new StringBuilder().insert(0, TlvPacket.decodeString("")).append(this.messageType).toString());
		return this.messageType;
	}

	public String getKeyName() {
		return this.keyName;
	}

	public byte[][] getResultBlocks() {
		return this.entries;
	}

	public int getLevel() {
		return this.entryCount;
	}

	/**
	 * Opens the connection if absent, then on first use runs readInitStatus twice in a row. Both
	 * status codes are only logged, and initialized becomes true whatever they were, so the
	 * handshake is not repeated until disconnect.
	 */
	private void initialize() throws IOException, Exception, CryptoException {
		if (this.connection == null) {
			this.connection = new SecureSocketClient(this.host, this.port);
		} else {
			DebugLog.log(AuthSetup.decodeText(""));
		}
		if (!initialized) {
			DebugLog.log(TlvPacket.decodeString(""));
			int rc = readInitStatus();
			DebugLog.log(new StringBuilder().insert(0, AuthSetup.decodeText(""))
					.append(rc).toString());
			DebugLog.log(TlvPacket.decodeString(""));
			rc = readInitStatus();
			DebugLog.log(new StringBuilder().insert(0,
					AuthSetup.decodeText("")).append(rc).toString());
		} else {
			DebugLog.log(AuthSetup.decodeText(""));
		}
		this.initialized = true;
	}

	/**
	 * One handshake step: a null body from buildRequest gives -101 without sending anything;
	 * otherwise a type-1 frame is sent and checkStatus judges the reply.
	 */
	private int readInitStatus() throws IOException, Exception, CryptoException {
		byte[] payload = buildRequest();
		if (payload == null) {
			return -101;
		}
		sendPacket(payload, 1);
		byte[] data = buildDeviceHeader();
		return checkStatus(data);
	}

	/**
	 * Reads one reply frame and returns only its body, dropping the three-byte header.
	 */
	private byte[] buildDeviceHeader() throws EOFException, IOException, Exception, CryptoException {
		byte[] buffer = new byte[3];
		this.connection.readFully(buffer);
		// When DeviceInfo2.carrierType is 76, headers whose first byte is 15 are discarded and the
		// next header is read in their place.
		if (DeviceInfo2.carrierType == 76) {
			while (buffer[0] == 15) {
				this.connection.readFully(buffer);
			}
		}
		DebugLog.logDebug(TlvPacket.decodeString(""), buffer);
		// The length is big-endian in bytes 1 and 2, e.g. 0x01 and 0x2C give 256 + 44 = 300. The
		// masking keeps it between 0 and 65535, so only the 8192 cap can trigger the exception.
		int length = ((buffer[1] & 0xFF) * 256) + (buffer[2] & 0xFF);
		if ((length < 0) || (length > 8192)) {
			throw new Exception(
					new StringBuilder().insert(0, AuthSetup.decodeText("")).append(length)
							.toString());
		}
		byte[] payload = new byte[length];
		this.connection.readFully(payload);
		DebugLog.logDebug(TlvPacket.decodeString(""), payload);
		DebugLog.logDebug("",
				new StringBuilder().insert(0, AuthSetup.decodeText("")).append(payload).toString());
		return payload;
	}

	/**
	 * Frames data as type byte, high length byte, low length byte, then the body; e.g. 300 bytes
	 * give the header {type, 0x01, 0x2C}. Only the low 16 bits of the length fit, and the whole
	 * frame goes out in a single write.
	 */
	private void sendPacket(byte[] data, int packetType) throws IOException, CryptoException {
		byte[] packet = new byte[3 + data.length];

		packet[0] = ((byte) packetType);
		packet[1] = ((byte) (data.length >>> 8 & 0xFF));
		packet[2] = ((byte) (data.length & 0xFF));

		System.arraycopy(data, 0, packet, 3, data.length);
		this.connection.write(packet);
	}

	/**
	 * Handshakes if needed, sends encryptHeader's body as type 101 and loads the reply with
	 * parseKeyBlock. It returns -1 when no body could be built, -200 for an empty reply and 0
	 * otherwise.
	 */
	private int initSession() throws IOException, Exception, CryptoException {
		initialize();
		byte[] payload = encryptHeader();

		DebugLog.logDebug(TlvPacket.decodeString(""), payload);
		if (payload == null) {
			return -1;
		}
		sendPacket(payload, 101);
		byte[] data = buildDeviceHeader();
		DebugLog.logDebug(AuthSetup.decodeText(""), data);
		if (data.length == 0) {
			return -200;
		}
		parseKeyBlock(data);
		return 0;
	}

	/**
	 * Handshakes if needed, sends buildTextRequest(keyname) as type 111 and classifies the parsed
	 * reply. It returns -1 when there is no body and -200 for an empty reply.
	 */
	private int validateKeyName(String keyname) throws IOException, Exception, CryptoException {
		initialize();
		byte[] payload = buildTextRequest(keyname);
		DebugLog.logDebug(AuthSetup.decodeText(""), payload);
		if (payload == null) {
			return -1;
		}
		sendPacket(payload, 111);
		byte[] data = buildDeviceHeader();
		DebugLog.logDebug(TlvPacket.decodeString(""), data);
		if (data.length == 0) {
			return -200;
		}
		int status = parseResponse(data);
		int rc;

		// Only these six parseResponse codes pass through; every other status, such as -503 or any
		// positive value, counts as success and becomes 0.
		switch (status) {
		case -501:
		case -502:
		case -504:
		case -505:
		case -506:
		case -507:
			rc = status;
			break;
		default:
			rc = 0;
		}
		return rc;
	}

	/**
	 * Writes sessionId and trailer into a directory chosen from the CertificateInfo built on
	 * sessionId, then zeroes both arrays and nulls both fields, so each successful save uses them
	 * up. Any exception is logged and reported as false.
	 */
	private boolean saveKeyStore() throws IOException {
		try {
			CertificateInfo certInfo = new CertificateInfo(this.sessionId);

			String custConCd = certInfo.getFirstText();
			String savePath;

			if (custConCd.equals("")) {
				savePath = "";
			} else if (custConCd.equals("")) {
				savePath = "";
			} else if (custConCd.equals("")) {
				savePath = "";
			} else if (custConCd.equals("")) {
				savePath = "";
			} else if (custConCd.equals("")) {
				savePath = "";
			} else if (custConCd.equals("")) {
				savePath = "";
			} else {
				savePath = new StringBuilder().insert(0, TlvPacket.decodeString("")).append(custConCd)
						.append(AuthSetup.decodeText("")).append("").toString();
				// mkdir creates one level at a time, so the customer directory is made before the
				// save directory inside it.
				File custDir = new File(new StringBuilder().insert(0, TlvPacket.decodeString("")).append(custConCd).toString());
				if (!(custDir.exists())) {
					custDir.mkdir();
				}
				File saveDir = new File(savePath);
				if (!(saveDir.exists())) {
					saveDir.mkdir();
				}
			}

			CertificateStore.createStorageDirectories();
			// A subdirectory named by encodeTextValue is added under the chosen base, and both
			// files are written inside it.
			savePath = new StringBuilder().insert(0, savePath).append(AuthSetup.decodeText("")).append(certInfo.encodeTextValue()).toString();
			File pathDir = new File(savePath);
			pathDir.mkdir();

			CryptoByteUtils.writeBytes(new StringBuilder().insert(0, savePath).append(AuthSetup.decodeText("")).toString(), this.sessionId, false);
			CryptoByteUtils.writeBytes(new StringBuilder().insert(0, savePath).append(TlvPacket.decodeString("")).toString(), this.trailer, false);

			// The arrays are zeroed in place before the references are dropped, so the bytes are
			// cleared from the arrays themselves, not only released.
			int i = 0;
			int ei = this.sessionId.length;
			while (i < ei)
				this.sessionId[(i++)] = 0;

			DebugLog.logDebug("", this.sessionId);
			this.sessionId = null;

			int j = 0;
			int ej = this.trailer.length;
			while (j < ej)
				this.trailer[(j++)] = 0;

			DebugLog.logDebug(AuthSetup.decodeText(""), this.trailer);
			this.trailer = null;

			return true;
		} catch (Exception e) {
			OnePassLogger.e("", TlvPacket.decodeString(""), e.getMessage());
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, so a parceled object carries none of this object's host, port, connection or
	 * key state; what comes back is whatever KSHsmNetCreator builds.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<KSHsmNet> CREATOR = new KSHsmNetCreator();
}
