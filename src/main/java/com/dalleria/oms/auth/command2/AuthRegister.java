/*
 * Builds registration responses for an authenticator command in two ways: a software path that
 * generates a key pair in process, and a TEE path where a TEE object creates the key from a random
 * 32-byte salt. Both public entry points parse the command, load the authenticator record and its
 * config through AuthDbHelper, apply checkPolicy, and build a TlvPacket with the matching
 * build...RegisterMessage helper. They then wrap a RawKeyHandle, serialize a RegisterCmdResp and
 * persist the new key through storeKeyRecord. Most failures come back as serialized error
 * responses with a short status code, not as exceptions. After a successful run, the instance's
 * publicKey and signature fields hold extra output for private-cert authenticators, read through
 * the getters.
 */
package com.dalleria.oms.auth.command2;

import android.content.Context;

import com.priretec.fido.core.common.TagRules;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.core.crypto.EcKeyOps;
import com.priretec.fido.tlv.TlvPacket;
import com.priretec.fido.util.LineBase64;
import com.priretec.fido.util.FileUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPBase64URLHelper;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.command.RegisterCmd;
import com.dalleria.oms.auth.command.RegisterCmdResp;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.DataBlock;
import com.dalleria.oms.auth.storage2.KeyRecord;
import com.dalleria.oms.auth.storage2.KeyRecord2;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.dalleria.oms.auth.utility.crypto.AesCipher;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.HexCodec;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

public class AuthRegister {
	public static boolean enabled = true;
	private static final String LOG_TAG = "Auth_Register";
	private final String prefix = "";

	/**
	 * Compressed public key from the last registration on this instance when the authenticator is
	 * a private-cert one, otherwise null. Each register or registerWithTee call that reaches its
	 * final step overwrites it.
	 */
	public byte[] publicKey = null;
	/**
	 * Signature over publicKey, produced only by register. registerWithTee never assigns it, so it
	 * keeps whatever an earlier register call on this instance left.
	 */
	public byte[] signature = null;

	/**
	 * Builds the software-path registration packet. It copies identity fields from the
	 * authenticator record, attaches the salt or a fresh random one, and encodes the generated
	 * public key as proof. It then computes a header over the serialized body. Every inner failure
	 * is logged and rethrown as a new TlvException, which register turns into status 1.
	 */
	private static TlvPacket buildSoftwareRegisterMessage(RegisterCmd cmd,
			KeyRecord authr, KeyPair keyPair, byte[][] certs, byte[] salt)
					throws TlvException {
		OnePassLogger.d(LOG_TAG, AuthenticatorRecord
			.decodeString(""), RegisterCmd
				.decodeString(""));

		TlvPacket resp = new TlvPacket();
		// The record's key serves as the packet nonce, and storeKeyRecord later uses the same key
		// as the stored record's public-key field.
		resp.setNonce(authr.getKey());
		resp.setSchemeId((short) 0x0001);
		resp.setKind(TagRules.DEFAULT_KIND);
		resp.setFlags(authr.getGrade());
		resp.setMode(authr.getRank());
		resp.setPayload(cmd.getFirstBlob());

		// A null salt means the caller supplied none, so 32 random bytes are drawn. The same salt
		// becomes the packet's key data, then the key handle's signature field and the stored
		// key-handle bytes.
		if (salt == null)
		{
			salt = new byte[32];
			try {
				CryptoHelper.fillRandom(salt);
			} catch (TlvException ex) {
				OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));
				OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
				OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));
				throw new TlvException(AuthenticatorRecord
					.decodeString(""));
			}
		}

		resp.setKeyData(salt);
		OnePassLogger.printHex(LOG_TAG, RegisterCmd
			.decodeString(""),
				AuthenticatorRecord.decodeString(""), salt);

		// The record's length value goes in as the counter; storeKeyRecord later writes length + 1
		// back as the registration counter.
		resp.setCounter(authr.getLength());
		resp.setTimestamp(0);

		byte[] proof = null;

		try {
			// The proof is the new key pair's public key, encoded with the record's grade and
			// rank.
			proof = CryptoHelper.encodePublicKey(
				keyPair.getPublic(),
				authr.getGrade(),
				authr.getRank());
		} catch (TlvException ex) {
			OnePassLogger.e(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString(""));
			OnePassLogger.e(LOG_TAG, RegisterCmd
				.decodeString(""),
				AuthenticatorRecord.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString(""));
			throw new TlvException(RegisterCmd
				.decodeString(""));
		}

		resp.setProof(proof);

		/*
		 * Fill in the response
		 */

		try {
			// The body is serialized only after nonce, payload, key data, counter and proof are
			// set, so data covers all of them. The extended flag, header and extensions set below
			// come afterwards and are not part of data.
			byte[] data = resp.serializeBody();
			short rank = authr.getRank();

			// Status 15879 selects the record's own stored key: its salt field goes through
			// decryptPayload, is parsed as a private key for the record's rank, is applied to
			// data, and the loaded certificates are attached. Any other status applies the freshly
			// generated private key and attaches no extensions.
			if (cmd.getStatus() == 15879) {

				resp.setExtended(true);

				byte[] salt32 = decryptPayload(authr.getSalt());

				PrivateKey key = CryptoHelper.parsePrivateKey(salt32, rank);

				byte[] enc = CryptoHelper.decryptWithPrivateKey(key, data, rank);

				OnePassLogger.i(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));
				OnePassLogger.printHex(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""), enc);

				resp.setHeader(enc);
				resp.setExtensions(certs);
			} else {
				resp.setExtended(false);
				resp.setHeader(CryptoHelper.decryptWithPrivateKey(
					keyPair.getPrivate(), data, rank));
			}
		} catch (TlvException ex) {
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString(""));
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString(""));
			throw new TlvException(AuthenticatorRecord
				.decodeString(""));
		}

		OnePassLogger.d(LOG_TAG, RegisterCmd
			.decodeString(""), AuthenticatorRecord
			.decodeString(""));

		return resp;
	}

	/**
	 * TEE variant of the packet builder. It sets the same header fields, but the caller's salt is
	 * required and the proof is the public key the TEE returns for that salt. Only status 15879 is
	 * accepted; any other status throws, which registerWithTee reports as status 1 even when
	 * checkPolicy passed it.
	 */
	private static TlvPacket buildTeeRegisterMessage(RegisterCmd cmd,
													 KeyRecord authr, byte[][] certs, TEE mTEE, byte[] salt)
			throws TlvException {
		OnePassLogger.d(LOG_TAG, AuthenticatorRecord
							.decodeString(""),
					RegisterCmd.decodeString(""));

		TlvPacket resp = new TlvPacket();
		resp.setNonce(authr.getKey());
		resp.setSchemeId((short) 0x0001);
		resp.setKind(TagRules.DEFAULT_KIND);
		resp.setFlags(authr.getGrade());
		resp.setMode(authr.getRank());
		resp.setPayload(cmd.getFirstBlob());
		resp.setKeyData(salt);
		resp.setCounter(authr.getLength());
		resp.setTimestamp(0);

		// The TEE is queried with the same salt given to createKey in registerWithTee. A null
		// result aborts before any proof is built.
		PublicKey TEE_PK = mTEE.getPublicKey(salt);

		if (TEE_PK == null) {
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));
			OnePassLogger
					.d(LOG_TAG, AuthenticatorRecord
							.decodeString(""), RegisterCmd
							.decodeString(""));
			throw new TlvException(AuthenticatorRecord
					.decodeString(""));
		}

		byte[] proof = null;

		try {
			proof = CryptoHelper.encodePublicKey(TEE_PK, authr.getGrade(), authr.getRank());

		} catch (TlvException ex) {
			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString(""));
			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString(""));
			throw new TlvException(RegisterCmd
					.decodeString(""));
		}

		OnePassLogger.i(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd.decodeString("") + HexCodec.toUpperHex(proof));
		OnePassLogger.i(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd.decodeString("") + HexCodec.toUpperHex(TEE_PK.getEncoded()));
		OnePassLogger.printHex(LOG_TAG, proof);

		resp.setProof(proof);

		/*
		 * Fill in the response
		 */

		try {
			// As in the software path, data is taken before the extended flag, header and
			// extensions are set.
			byte[] data = resp.serializeBody();
			short rank = authr.getRank();

			if (cmd.getStatus() != 15879) {
				OnePassLogger.d(LOG_TAG, AuthenticatorRecord
						.decodeString(""), RegisterCmd
						.decodeString(""));

				throw new TlvException(AuthenticatorRecord
						.decodeString(""));
			} else {
				resp.setExtended(true);

				// The header is still computed with the record's stored key from decryptPayload,
				// not the TEE key; the TEE key appears only in the proof.
				byte[] salt32 = decryptPayload(authr.getSalt());

				PrivateKey key = CryptoHelper.parsePrivateKey(salt32, rank);

				byte[] enc = CryptoHelper.decryptWithPrivateKey(key, data, rank);

				resp.setHeader(enc);
				resp.setExtensions(certs);
			}

		} catch (TlvException ex) {
			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString(""));
			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString(""));
			throw new TlvException(RegisterCmd
					.decodeString(""));
		}

		OnePassLogger.d(LOG_TAG, AuthenticatorRecord
						.decodeString(""),
				RegisterCmd.decodeString(""));

		return resp;
	}

	/**
	 * Serializes the whole packet and writes it to two files named from prefix: the raw bytes, and
	 * a text form produced by LineBase64.decodeUrlSafe. A serialization failure is logged, and the
	 * method returns without writing anything.
	 */
	private static void logMessage(TlvPacket resp, String prefix) {
		OnePassLogger.d(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString(""));
		OnePassLogger.i(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString("") + prefix);

		byte[] data = null;

		try {
			data = resp.serialize();
		} catch (TlvException ex) {
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return;
		}

		FileUtil.writeBytes(data, prefix
				+ AuthenticatorRecord.decodeString(""));
		FileUtil.writeText(LineBase64.decodeUrlSafe(data), prefix
				+ RegisterCmd.decodeString(""), "UTF-8");

		OnePassLogger.d(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString(""));
	}

	/**
	 * Encodes a response that carries only the given status. Callers use 1 for parse, lookup,
	 * crypto and storage failures, 2 when AuthVerifier rejects the entry, and 7 when checkPolicy
	 * refuses. Returns null if encoding fails, and callers pass that null straight back.
	 */
	private static byte[] buildErrorMessage(short status) {
		OnePassLogger.d(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString(""));
		OnePassLogger.i(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString("") + status);

		byte[] data = null;
		RegisterCmdResp resp = new RegisterCmdResp();
		resp.setStatus(status);

		try {
			data = resp.toBytes();
		} catch (TlvException ex) {
			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + ex.getMessage());
		}

		OnePassLogger.d(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString(""));

		return data;
	}

	/**
	 * Policy gate on the command status: 15879 passes only if the record is valid, 15880 passes
	 * only if it is locked, and any other value is refused. Example: status 15880 with an unlocked
	 * record returns false, and the caller answers with status 7.
	 */
	private static boolean checkPolicy(short reg, KeyRecord authr) {
		OnePassLogger.d(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString(""));
		OnePassLogger.i(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString("") + reg);

		if (reg == 15879) {
			if (authr.isValid()) {
				OnePassLogger
						.i(LOG_TAG, RegisterCmd
								.decodeString(""), AuthenticatorRecord
								.decodeString(""));
				OnePassLogger
						.d(LOG_TAG, RegisterCmd
								.decodeString(""), AuthenticatorRecord
								.decodeString(""));

				return true;
			} else {
				OnePassLogger
						.i(LOG_TAG, RegisterCmd
								.decodeString(""), AuthenticatorRecord
								.decodeString(""));
				OnePassLogger
						.d(LOG_TAG, RegisterCmd
								.decodeString(""), AuthenticatorRecord
								.decodeString(""));

				return false;
			}
		} else if (reg == 15880) {
			if (authr.isLocked()) {
				OnePassLogger
						.i(LOG_TAG, RegisterCmd
								.decodeString(""), AuthenticatorRecord
								.decodeString(""));
				OnePassLogger
						.d(LOG_TAG, RegisterCmd
								.decodeString(""), AuthenticatorRecord
								.decodeString(""));

				return true;
			} else {
				OnePassLogger
						.i(LOG_TAG, RegisterCmd
								.decodeString(""), AuthenticatorRecord
								.decodeString(""));
				OnePassLogger
						.d(LOG_TAG, RegisterCmd
								.decodeString(""), AuthenticatorRecord
								.decodeString(""));

				return false;
			}
		} else {
			OnePassLogger.i(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString(""));
			OnePassLogger.d(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString(""));

			return false;
		}
	}

	/**
	 * Persists a registration in two steps. It first raises the record's registration counter to
	 * getLength() + 1, then inserts a KeyRecord2 keyed by the record's key, with the given
	 * attestation and key-handle bytes and a use counter of 0. Returns false if either step fails;
	 * a failed insert leaves the counter update from the first step in place.
	 */
	private static boolean storeKeyRecord(AuthDbHelper helper, KeyRecord auth,
			byte[] att, byte[] keyHandler) {
		OnePassLogger.d(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString(""));

		// Example: a record whose length is 4 put 4 into the packet counter and is now stored with
		// 5.
		if (!helper.updateRegCounter(auth.getKey(), auth.getLength() + 1)) {
			OnePassLogger.w(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + auth.getLength());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return false;
		}

		KeyRecord2 key = new KeyRecord2();
		key.setPublicKey(auth.getKey());
		key.setAttestation(att);
		key.setKeyHandle(keyHandler);
		key.setCounter(0);

		if (!helper.insertKeyInfo(key)) {
			OnePassLogger.w(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + key.toString());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return false;
		}

		OnePassLogger.d(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString(""));

		return true;
	}

	/**
	 * Software registration entry point. A non-null keyWrapSalt replaces the record's IV as the
	 * key-handle encryption argument, and a non-null salt replaces the random 32-byte salt.
	 * Returns serialized response bytes; most failures give an error response or null, and only
	 * the private-cert step at the end throws.
	 */
	public byte[] register(Context context, byte[] cmdData, byte[] keyWrapSalt, byte[] salt)
			throws TlvException {
		OnePassLogger.d(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString(""));
		OnePassLogger.i(
				LOG_TAG, RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString("") + ByteArrayUtil.toHex(cmdData));

		RegisterCmd cmd;

		try {
			// A command that fails to parse can only be answered with the generic status 1.
			cmd = RegisterCmd.parse(cmdData);
		} catch (TlvException ex) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + ByteArrayUtil.toHex(data));
			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString(""));

			return data;
		}

		RegisterCmdResp resp = new RegisterCmdResp();

		AuthDbHelper helper = AuthDbHelper.getInstance(context);

		// cmd.getType() selects the stored authenticator by index; if no record matches, the
		// result is status 1.
		KeyRecord auth = helper.loadAuthenticatorByIndex(cmd.getType());

		if (auth == null) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + cmd
							.getType() + RegisterCmd
							.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		DataBlock cfg = helper.loadConfig(auth.getKey());

		if (cfg == null) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		// Only the software path checks the command's third blob against the loaded config; a
		// rejection gives status 2.
		if (!AuthVerifier.isEntryValid(cfg, cmd.getThirdBlob())) {
			byte[] data = buildErrorMessage((short) 2);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		if (!checkPolicy(cmd.getStatus(), auth)) {
			byte[] data = buildErrorMessage((short) 7);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));

			return data;
		}

		KeyPair pair = null;

		try {
			// The record's rank chooses the key algorithm, and the same rank is used later for
			// proof encoding and for parsing the stored key.
			pair = CryptoHelper.generateKeyPair(auth.getRank());
		} catch (TlvException ex) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		// The loaded certificates are attached only on the status 15879 branch of the packet
		// builder.
		byte[][] cert = helper.loadCerts(auth.getKey());

		TlvPacket msg;

		try {
			msg = buildSoftwareRegisterMessage(cmd, auth, pair, cert, salt);

		} catch (TlvException ex) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		// The key handle bundles the command's second blob, the new private key's encoding in the
		// public-key slot, the command's extra data and the salt. It is encrypted before going
		// into the response's extra field.
		RawKeyHandle kh = new RawKeyHandle();

		kh.setKeyHandle(cmd.getSecondBlob());
		kh.setPublicKey(pair.getPrivate().getEncoded());
		kh.setAttestationCert(cmd.getExtraData());
		kh.setSignature(msg.getKeyData());

		byte[] encryptedKeyHandle = null;

		try {
			// keyWrapSalt takes priority; without it, the record's IV is the encryption argument.
			encryptedKeyHandle = keyWrapSalt != null ? kh.encrypt(keyWrapSalt)
					: kh.encrypt(auth.getIv());
		} catch (TlvException ex) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		// Status 0 marks success, and the packet and encrypted key handle are carried with it.
		resp.setStatus((short) 0);
		resp.setKeyInfo(msg);
		resp.setExtra(encryptedKeyHandle);

		byte[] data = null;

		try {
			// Serialization happens before storeKeyRecord, so an encoding failure leaves the
			// database untouched.
			data = resp.toBytes();
		} catch (TlvException ex) {
			data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		// The stored attestation bytes are the command's second blob, and the stored key-handle
		// bytes are the packet's salt, not the encrypted key handle.
		if (!storeKeyRecord(helper, auth, cmd.getSecondBlob(), msg.getKeyData())) {
			data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		try {
			// For private-cert authenticators, detected from the record's key read as a string,
			// the compressed public key and a signature over it go into the instance fields. For
			// other authenticators publicKey is cleared and signature is left as it was. A failure
			// here throws code 6096 even though the record is already stored.
			if (ASMUtility.isPrivateCertAuthnr(new String(auth.getKey()))) {
				this.publicKey = EcKeyOps.compressPublicKey(pair.getPublic().getEncoded());
				this.signature = signData(publicKey, pair.getPrivate());
				OnePassLogger.i(LOG_TAG, AuthenticatorRecord
						.decodeString(""), RegisterCmd
						.decodeString("") + OPBase64URLHelper.encodeToString(pair.getPublic().getEncoded()));

			} else {
				this.publicKey = null;
			}
		}  catch (TlvException ex) {
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.toString());
			throw new TlvException(6096, ex.getMessage());
		}

		OnePassLogger.i(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString("") + ByteArrayUtil.toHex(data));
		OnePassLogger.d(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString(""));

		return data;
	}

	/**
	 * Signs data with the given private key through java.security.Signature. Any exception,
	 * including one from looking up the algorithm or provider, is logged and rethrown as a
	 * TlvException.
	 */
	private byte[] signData(byte[] data, PrivateKey priv) throws TlvException {
		try {
			Signature signer = Signature.getInstance("",
					"");
			signer.initSign(priv);

			signer.update(data);
			return signer.sign();
		} catch (Exception e) {
			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""),
					e.getMessage());
			throw new TlvException(AuthenticatorRecord
					.decodeString(""));
		}
	}

	/**
	 * TEE registration entry point. It mirrors register but skips the AuthVerifier check, lets the
	 * TEE create the key from a random 32-byte salt, and never signs. Unlike register, a
	 * random-number failure returns null, and a TEE failure throws with the error code negated.
	 */
	public byte[] registerWithTee(Context context, byte[] cmdData, TEE tee)
									throws TlvException {
		OnePassLogger.d(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString(""));
		OnePassLogger.i(
				LOG_TAG, RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString("") + ByteArrayUtil.toHex(cmdData));

		RegisterCmd cmd;

		try {
			cmd = RegisterCmd.parse(cmdData);
		} catch (TlvException ex) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + ByteArrayUtil.toHex(data));
			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString(""));

			return data;
		}

		RegisterCmdResp resp = new RegisterCmdResp();

		AuthDbHelper helper = AuthDbHelper.getInstance(context);

		KeyRecord auth = helper.loadAuthenticatorByIndex(cmd.getType());

		if (auth == null) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + cmd
							.getType() + RegisterCmd
							.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		DataBlock cfg = helper.loadConfig(auth.getKey());

		if (cfg == null) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));

			return data;
		}

		if (!checkPolicy(cmd.getStatus(), auth)) {
			byte[] data = buildErrorMessage((short) 7);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		// TEE KeyGeneration
		byte[] salt = new byte[32];

		try
		{
			// The salt identifies the TEE key and also becomes the packet's key data, the
			// key-handle signature field and the stored key-handle bytes.
			CryptoHelper.fillRandom(salt);

		} catch (TlvException ex)
		{
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));
			return null;
		}

		try
		{
			// createKey must run before buildTeeRegisterMessage, which asks the TEE for the public
			// key under this salt. readyToSign is skipped when the record's key bytes equal those
			// of the compared literal.
			tee.createKey(salt);

            if(!Arrays.equals(auth.getKey(), "".getBytes()))
                tee.readyToSign(salt);
		} catch (TlvException ex)
		{
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
			// The TEE's error code is negated, so for example 5 is rethrown as -5; the message is
			// kept unchanged.
			throw new TlvException(ex.getCode() * (-1), ex.getMessage());
		}

		byte[][] cert = helper.loadCerts(auth.getKey());

		TlvPacket msg;

		try {
			msg = buildTeeRegisterMessage(cmd, auth, cert, tee, salt);
		} catch (TlvException ex) {
			byte[] data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		RawKeyHandle kh = new RawKeyHandle();

		// This path holds no private key bytes, so a new one-byte array fills the key slot and a
		// new 16-byte array is the encryption argument.
		byte[] priv = new byte[1];
		byte[] iv = new byte[16];

		kh.setKeyHandle(cmd.getSecondBlob());
		kh.setPublicKey(priv);
		kh.setAttestationCert(cmd.getExtraData());
		kh.setSignature(msg.getKeyData());

		byte[] encryptedKeyHandle = null;

		try {
			// An encryption failure is only logged: encryptedKeyHandle stays null, and the success
			// response is still built with a null extra.
			encryptedKeyHandle = kh.encrypt(iv);
		} catch (TlvException ex) {

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
		}

		resp.setStatus((short) 0);
		resp.setKeyInfo(msg);
		resp.setExtra(encryptedKeyHandle);

		byte[] data = null;

		try {
			data = resp.toBytes();
		} catch (TlvException ex) {
			data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}

		if (!storeKeyRecord(helper, auth, cmd.getSecondBlob(), msg.getKeyData())) {
			data = buildErrorMessage((short) 1);

			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ByteArrayUtil
							.toHex(data));
			OnePassLogger.d(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString(""));

			return data;
		}


		try {

			// The TEE is asked again for the public key under the same salt, and its encoding is
			// compressed into publicKey; signature is not touched.
			if (ASMUtility.isPrivateCertAuthnr(new String(auth.getKey()))) {
				PublicKey TEE_PK = tee.getPublicKey(salt);
				this.publicKey = EcKeyOps.compressPublicKey(TEE_PK.getEncoded());
			} else {
				this.publicKey = null;
			}

		}  catch (TlvException ex) {
			OnePassLogger.e(LOG_TAG, AuthenticatorRecord
					.decodeString(""), RegisterCmd
					.decodeString("") + ex.toString());
			throw new TlvException(6096, ex.getMessage());
		}

		OnePassLogger.i(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString("") + ByteArrayUtil.toHex(data));
		OnePassLogger.d(LOG_TAG, AuthenticatorRecord
				.decodeString(""), RegisterCmd
				.decodeString(""));

		return data;
	}

	/**
	 * Decrypts data with AesCipher, using the table entry at index 17 as the key and a fixed
	 * 16-byte IV, then strips trailing padding. Returns null if any of the 20 table entries is
	 * null or empty, or if decryption throws CryptoException.
	 */
	public static byte[] decryptPayload(byte[] data) {
		OnePassLogger.d(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString(""));

		String[] hexKeys = { RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString(""),
				RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString(""),
				RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString(""),
				RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString(""),
				RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString(""),
				RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString(""),
				RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString(""),
				RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString(""),
				RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString(""),
				RegisterCmd.decodeString(""),
				AuthenticatorRecord.decodeString("") };

		// 字节 32
		byte[][] kd = new byte[20][32];

		// hex strings to bytes
		for (int i = 0; i < 20; i++) {
			// Each entry is parsed as two hex characters per byte, so an odd-length string loses
			// its last character. The 32-byte arrays allocated above are replaced by these
			// results.
			String hex = hexKeys[i];
			if (hex == null || hex.length() == 0) {
				return null;
			}
			int len = hexKeys[i].length() / 2;
			byte[] bin = new byte[len];
			for (int j = 0; j < len; j++) {
				String src = hexKeys[i];
				int pos = j * 2;
				bin[j] = (byte) Integer.parseInt(src.substring(pos, pos + 2), 16);
			}
			kd[i] = bin;
		}

		/*
		 * Initialize cipher source
		 */

		AesCipher cipher = new AesCipher();

		byte[] data2;

		try {
			byte[] iv = new byte[]{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
			byte[] temp = cipher.decrypt(data, iv, kd[17]);

			// The last byte is read as a pad length, and the tail is removed only if the final pad
			// bytes all equal it. Example: 32 bytes ending in four 0x04 bytes stop the loop at i =
			// 27, which equals 32 - 1 - 4, so 28 bytes are kept; if any of those four bytes
			// differs, all 32 are kept.
			byte pad = temp[temp.length - 1];

			// strip trailing padding bytes if they are all equal to the pad length
			if (pad != 0) {
				int i;

				for (i = temp.length - 1; i > temp.length - 1 - pad; i--) {
					if (temp[i] != pad) {
						break;
					}
				}

				// A last byte of 0x80 or more is negative as a Java byte, so the loop never runs
				// and i stays at temp.length - 1. That does not match the target index, so the
				// data is kept whole.
				if (i == temp.length - 1 - pad) {
					data2 = new byte[temp.length - pad];
					System.arraycopy(temp, 0, data2, 0, temp.length - pad);
				} else {
					data2 = new byte[temp.length];
					System.arraycopy(temp, 0, data2, 0, temp.length);
				}
			} else {
				// A zero last byte means there is no padding to strip.
				data2 = new byte[temp.length];
				System.arraycopy(temp, 0, data2, 0, temp.length);
			}
		} catch (CryptoException ex) {
			OnePassLogger.e(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, RegisterCmd
					.decodeString(""), AuthenticatorRecord
					.decodeString(""));

			return null;
		}

		OnePassLogger.d(LOG_TAG, RegisterCmd
				.decodeString(""), AuthenticatorRecord
				.decodeString(""));

		return data2;
	}

	public byte[] getPublicKey() {
		return this.publicKey;
	}

	public byte[] getSignature() {
		return this.signature;
	}

	/**
	 * Maps a digit value to its character in the given radix, using lowercase letters for values
	 * 10 and up; an out-of-range digit or radix yields the NUL character. Example: t = 11 with
	 * radix 16 gives 'a' + 1 = 'b', and t = 3 gives 48 + 3 = '3'.
	 */
	private static char toRadixDigit(int t, int radix) {
		if (t >= radix || t < 0 || radix < 2 || radix > 36) {
			return 0;
		}

		if (t < 10) {
			return (char) (48 + t);
		}

		return (char) ('a' + (t - 10));
	}

	/**
	 * True for the C0 controls 0x00 to 0x1F and for 0x7F through 0x9F (DEL and the C1 controls);
	 * every character above 0x9F counts as printable.
	 */
	private static boolean isNonPrintable(char c) {
		return ((c <= 0x9F) && ((c <= 0x1F) || (c >= 0x7f)));
	}
}
