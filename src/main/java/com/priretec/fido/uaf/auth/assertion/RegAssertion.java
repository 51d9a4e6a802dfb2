package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.TLVHelper;

import java.util.Arrays;

/**
 Registration assertion.  Holds the key registration data and the attestation
 (full basic or surrogate) and encodes them as UAF TLV structures.
 */
public class RegAssertion {

	private Short authenticatorVersion; // Authenticator Version
	
	private byte[] AAID; //AAID

	private Byte authenticationMode; //authenticationMode

	private Short signatureAlgAndEncoding; //signatureAlgAndEncoding

	private Short publicKeyAlgAndEncoding; //publicKeyAlgAndEncoding
	
	private byte[] keyId; //keyId
	
	private byte[] kRD; //keyRegData
	
	private Integer signCounter; //signCounter
	
	private Integer regCounter; //regCounter
	
	private byte[] publicKey; //publicKey
	
	private byte[] signature; //signature
	
	private byte[][] certificates; // assertionCertificate

	private byte[] finalChallenge; //FinalChallenge
	
	private boolean attestationBasicFull;

	private byte[] bioId;
	/**
	 * This is the full length of the TLV registration assertion,
     * including the TL in bytes.
	 *
	 * @return short the full length
	 */
	public short getLength() throws AuthException{
		return (short)(getBodyLength() + 4);
	}

	/**
	 * Gets the attestation tag's length.  Needed for encoding.
	 *
	 * @return
	 */
	private short getAttestationLength() throws AuthException{
		if(signature == null)
			throw new AuthException(DiscoveryData.h(""));
		if(certificates == null)
			throw new AuthException(ObjectCheck.h_5(""));
		int certLength = 0;
		for(int i = 0; i < certificates.length; i++){
			certLength += 4;
			if(certificates[i] != null)
				certLength += certificates[i].length;
			else
				throw new AuthException(DiscoveryData.h(""));
		}
		return (short)(4 + signature.length + certLength);
	}
	/**
	 * Gets the signature block tag's length.  Needed for encoding.
	 *
	 * @return
	 */
	private short getSignatureBlockLength() throws AuthException{
		if(signature == null)
			throw new AuthException(ObjectCheck.h_5(""));
		return (short)(4 + signature.length);
	}
	/**
	 * Gets the Key Registration Data's tag length.  Needed for encoding.
	 * @return
	 */
	private short getKeyDataLength() throws AuthException{
	    //verify fields before reading their lengths
		validateFields();
		
		return (short)( 21 + 7 +
				2+finalChallenge.length +
				6+keyId.length +
				10 +
				2+publicKey.length);
	}
	/**
	 * Returns the body length.
	 *
	 * @return the body length of the TLV regAssertions.
	 */
	private short getBodyLength() throws AuthException{
		int len = (short)(getKeyDataLength() + 4);
		if(attestationBasicFull)
			len += getAttestationLength();
		else
			len += getSignatureBlockLength();
		len += 4;
		return (short)len;
	}

	/**
	 * Checks validity of all the fields.  This is used when getting the keyRegData length,
	 * and it's called from the encoder.
	 *
	 * @throws AuthException
	 */
	private void validateFields() throws AuthException{

		if(AAID == null || AAID.length != 9){
			throw new AuthException(ObjectCheck.h_5(""));
		}

		if(this.authenticatorVersion == null){
			throw new AuthException(DiscoveryData.h(""));
		}

		if(this.authenticationMode == null){
			throw new AuthException(ObjectCheck.h_5(""));
		}

		if(this.signatureAlgAndEncoding == null){
			throw new AuthException(DiscoveryData.h(""));
		}

		if(this.publicKeyAlgAndEncoding == null){
			throw new AuthException(ObjectCheck.h_5(""));
		}
		
		if(this.finalChallenge == null){
			throw new AuthException(DiscoveryData.h(""));
		}

		if(this.keyId == null){
			throw new AuthException(ObjectCheck.h_5(""));
		}

		if(this.signCounter == null){
			throw new AuthException(DiscoveryData.h(""));
		}
		if(this.regCounter == null){
			throw new AuthException(ObjectCheck.h_5(""));
		}
		
		if(this.publicKey == null){
			throw new AuthException(DiscoveryData.h(""));
		}
	}
	/**
	 * Encodes the whole registration assertion TLV (tag, length and body) into a byte array.
	 * @return byte[] the encoded assertion.
	 */
	public byte[] encode() throws AuthException{
		short bodyLength = getBodyLength();
		int totalLength = bodyLength + 4;
		byte[] result = new byte[totalLength];
		TLVHelper.writeTag((short)0x3E01, result, 0);
		TLVHelper.writeLength((short)bodyLength, result, 2);
		byte[] keyInfo = encodeKeyInfo();
		TLVHelper.writeBytes( keyInfo, result, 4);
		int offset = 4 + keyInfo.length;
		byte[] attestation;
		if(attestationBasicFull)
			attestation = this.encodeAttestationBasicFull();
		else
			attestation = this.encodeAttestationBasicSurrogate();
		TLVHelper.writeBytes( attestation, result, offset);

		//sanity check!
		if(offset + attestation.length != totalLength)
			throw new AuthException(ObjectCheck.h_5(""));
		return result;
	}

	public byte[] encodeAttestationBasicFull() throws AuthException{
		short attestationLength = getAttestationLength();
		byte[] result = new byte[attestationLength + 4];
		TLVHelper.writeTag((short)0x3E07, result, 0);
		TLVHelper.writeLength((short)attestationLength, result, 2);
		//write a signature message of length 4 + the signature length
		TLVHelper.writeTag((short)0x2E06, result, 4);
		TLVHelper.writeLength((short)(signature.length), result, 6);
		TLVHelper.writeBytes( signature, result, 8);
		int offset = signature.length + 8;
		//write each certificate
		for(int i = 0; i < certificates.length; i++){
			TLVHelper.writeTag((short)0x2E05, result, offset);
			TLVHelper.writeLength((short)(certificates[i].length), result, offset + 2);
			TLVHelper.writeBytes( certificates[i], result, offset + 4);
			offset += certificates[i].length + 4;
		}
		return result;
	}
	public byte[] encodeAttestationBasicSurrogate() throws AuthException{
		short signatureLength = getSignatureBlockLength();
		byte[] result = new byte[signatureLength + 4];
		TLVHelper.writeTag((short)0x3E08, result, 0);
		TLVHelper.writeLength((short)signatureLength, result, 2);
		//write a signature message of length 4 + the signature length
		TLVHelper.writeTag((short)0x2E06, result, 4);
		TLVHelper.writeLength((short)(signature.length), result, 6);
		TLVHelper.writeBytes( signature, result, 8);
		return result;
	}

	public byte[] encodeKeyInfo() throws AuthException{
		short keyInfoLength = getKeyDataLength();
		byte[] result = new byte[keyInfoLength + 4];
		TLVHelper.writeTag((short)0x3E03, result, 0);
		TLVHelper.writeLength((short)keyInfoLength, result, 2);
		TLVHelper.writeTag((short)0x2E0B, result, 4);
		TLVHelper.writeLength((short)AAID.length, result, 6);
		TLVHelper.writeBytes( AAID, result, 8);
		int offset = 8 + AAID.length;
		TLVHelper.writeTag((short)0x2E0E, result, offset);
		TLVHelper.writeLength((short)7, result, offset + 2);
		TLVHelper.writeShort( this.authenticatorVersion.shortValue(), result, offset + 4);
		result[offset + 6] = authenticationMode;
		TLVHelper.writeShort(this.signatureAlgAndEncoding.shortValue(), result, offset + 7);
		TLVHelper.writeShort(this.publicKeyAlgAndEncoding.shortValue(), result, offset + 9);
		offset += 11;
		
		//copy in finalChallenge
		TLVHelper.writeTag((short)0x2E0A, result, offset);
		TLVHelper.writeLength((short)finalChallenge.length, result, offset + 2);
		TLVHelper.writeBytes( finalChallenge, result, offset + 4);
		offset += finalChallenge.length + 4;

		//copy in key id
		TLVHelper.writeTag((short)0x2E09, result, offset);
		TLVHelper.writeLength((short)keyId.length, result, offset + 2);
		TLVHelper.writeBytes( keyId, result, offset + 4);
		offset += keyId.length + 4;

		
		//Counter
		TLVHelper.writeTag((short)0x2E0D, result, offset);
		TLVHelper.writeLength((short)8, result, offset + 2);
		TLVHelper.writeInt( this.signCounter, result, offset + 4);
		TLVHelper.writeInt( this.regCounter, result, offset + 8);
		
		
		
		//copy in public key
		TLVHelper.writeTag((short)0x2E0C, result, offset + 12);
		TLVHelper.writeLength((short)publicKey.length, result, offset + 14);
		TLVHelper.writeBytes( publicKey, result, offset + 16);
		return result;
	}

	/**
	 * Determines whether two RegAssertion instances contain the same values.
	 * @param otherAssertion
	 * @return
	 */
	public boolean matches(RegAssertion otherAssertion){
		if(otherAssertion == null)
			return false;
		if(!FIDODebug.areEqual(AAID, otherAssertion.getAAID())) {
			return false;
		}
		if(!FIDODebug.areEqual(authenticatorVersion ,otherAssertion.getAuthenticatorVersion())) {
			return false;
		}
		if(!FIDODebug.areEqual(authenticationMode ,otherAssertion.getAuthenticationMode())) {
			return false;
		}
		if(!FIDODebug.areEqual(signatureAlgAndEncoding , otherAssertion.getSignatureAlgAndEncoding())) {
			return false;
		}
		if(!FIDODebug.areEqual(publicKeyAlgAndEncoding , otherAssertion.getPublicKeyAlgAndEncoding())) {
			return false;
		}
		if(!FIDODebug.areEqual(finalChallenge, otherAssertion.getFinalChallenge())) {
			return false;
		}
		if(!FIDODebug.areEqual(keyId , otherAssertion.getKeyId())) {
		    return false;
		}
		if(!FIDODebug.areEqual(signCounter , otherAssertion.getSignCounter())){
			return false;
		}
		if(!FIDODebug.areEqual(regCounter , otherAssertion.getRegCounter()))
			return false;

		if(!FIDODebug.areEqual(publicKey , otherAssertion.getPublicKey())){
			return false;
		}
		if(isAttestationBasicFull() != otherAssertion.isAttestationBasicFull()){
			return false;
		}
		if(!FIDODebug.areEqual(signature, otherAssertion.getSignature())) {
			return false;
		}
		if(!FIDODebug.areEqual(certificates , otherAssertion.getCertificates())){
			return false;
		}
		return true;
	}

	/**
	 * Gets the AAID.
	 * This is the value of 0x2E0B
	 *
	 * @return byte[] which is the AAID.
	 */
	public byte[] getAAID() {
		return AAID;
	}

	/**
	 * Gets the attestation tag for this assertion.
	 * @return
	 */
	public short getAttestationTag(){
		if(this.isAttestationBasicFull())
			return 0x3E07;
		return 0x3E08;
	}

	/**
	 * Gets the authentication mode.
	 *
	 * @return
	 */
	public Byte getAuthenticationMode() {
		return authenticationMode;
	}

	/**
	 * Returns the authenticator's version, encoded in 2 bytes (short).
	 *
	 * @return short of the authenticator version.
	 */
	public Short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	/**
	 * Gets the attestation certificates used with full basic attestation.
	 *
	 * @return the encoded certificates.
	 */
	public byte[][] getCertificates() {
		return certificates;
	}

	/**
	 * Gets the final challenge.
	 *
	 * @return byte[] representing the finalchallenge.
	 */
	public byte[] getFinalChallenge() {
		return finalChallenge;
	}

	/**
	 * Gets the keyID.
	 * @return A byte[] of the keyID
	 */
	public byte[] getKeyId(){
		return keyId;
	}
	/**
	 * Gets the key registration data in byte[] format.
	 * @return The key registration data as a byte array
	 */
	public byte[] getKeyRegData(){
		return kRD;
	}
	/**
	 * Gets the authenticator's public key
	 *
	 * @return
	 */
	public byte[] getPublicKey() {
		return publicKey;
	}

	/**
	 * Gets the public key alg and encoding.
	 *
	 * @return
	 */
	public Short getPublicKeyAlgAndEncoding() {
		return publicKeyAlgAndEncoding;
	}
	/**
	 * Gets the registration counter.
	 *
	 * @return
	 */
	public Integer getRegCounter() {
		return regCounter;
	}

	/**
	 * Gets the signature.
	 * @return
	 */
	public byte[] getSignature() {
		return signature;
	}

	/**
	 * Gets the signature alg and encoding.
	 * @return
	 */
	public Short getSignatureAlgAndEncoding() {
		return signatureAlgAndEncoding;
	}

	/**
	 * Gets the signature counter.
	 *
	 * @return
	 */
	public Integer getSignCounter() {
		return signCounter;
	}
	
	/**
	 * Returns true if full basic attestation is used, false otherwise
	 * @return
	 */
	public boolean isAttestationBasicFull() {
		return attestationBasicFull;
	}

	/**
	 * @param aAID the AAID to set
	 */
	public void setAAID(byte[] aAID) {
		AAID = aAID;
	}

	/**
	 * @param attestationBasicFull the attestationBasicFull to set
	 */
	public void setAttestationBasicFull(boolean attestationBasicFull) {
		this.attestationBasicFull = attestationBasicFull;
	}

	/**
	 * @param authenticationMode the authenticationMode to set
	 */
	public void setAuthenticationMode(Byte authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	/**
	 * @param authenticatorVersion the authenticatorVersion to set
	 */
	public void setAuthenticatorVersion(Short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	/**
	 * @param certificates the certificates to set
	 */
	public void setCertificates(byte[][] certificates) {
		this.certificates = certificates;
	}

	/**
	 * @param finalChallenge the finalChallenge to set
	 */
	public void setFinalChallenge(byte[] finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	/**
	 * @param keyId the keyID to set
	 */
	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}
	/**
	 * @param kRD the keyRegData to set
	 */
	void setKeyRegData(byte[] kRD){
		this.kRD = kRD;
	}
	/**
	 * @param publicKey the publicKey to set
	 */
	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * @param publicKeyAlgAndEncoding the publicKeyAlgAndEncoding to set
	 */
	public void setPublicKeyAlgAndEncoding(Short publicKeyAlgAndEncoding) {
		this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
	}
	/**
	 * @param regCounter the regCounter to set
	 */
	public void setRegCounter(Integer regCounter) {
		this.regCounter = regCounter;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	/**
	 * @param signatureAlgAndEncoding the signatureAlgAndEncoding to set
	 */
	public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
		this.signatureAlgAndEncoding = signatureAlgAndEncoding;
	}

	/**
	 * @param signCounter the signCounter to set
	 */
	public void setSignCounter(Integer signCounter) {
		this.signCounter = signCounter;
	}
	/**
	 * @param bioId the bioID to set
	 */
	public void setBioId(byte[] bioId) {
		this.bioId = bioId;
	}
	/**
	@return the bioID
	*/
	public byte[] getBioId() {
		return this.bioId;
	}

	
	@Override
	public java.lang.String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append(DiscoveryData.h(""))
		.append(Arrays.toString(AAID))
		.append(ObjectCheck.h_5(""))
		.append(authenticatorVersion)
		.append(DiscoveryData.h(""))
		.append(authenticationMode)
		.append(ObjectCheck.h_5(""))
		.append(signatureAlgAndEncoding)
		.append(DiscoveryData.h(""))
		.append(publicKeyAlgAndEncoding)
		.append(ObjectCheck.h_5(""))
		.append(Arrays.toString(finalChallenge))
		.append(DiscoveryData.h(""))
		.append(Arrays.toString(keyId))
		.append(ObjectCheck.h_5(""))
		.append(signCounter)
		.append(DiscoveryData.h(""))
		.append(regCounter)
		.append(ObjectCheck.h_5(""))
		.append(Arrays.toString(publicKey))
		.append(DiscoveryData.h(""))
		.append(attestationBasicFull)
		.append(ObjectCheck.h_5(""))
		.append(Arrays.toString(signature))
		.append(DiscoveryData.h(""))
		.append(Arrays.toString(certificates))
		.append(ObjectCheck.h_5(""))
		.append(Arrays.toString(kRD))
		.append(DiscoveryData.h(""));
		return buff.toString();
	}
}
