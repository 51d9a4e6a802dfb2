/*
 * Builds the byte encoding of an authentication assertion as nested tag-length-value blocks: an
 * outer block (tag 15874) holds a signed-data block (tag 15876) followed by a signature block (tag
 * 11782). Lengths are computed from the fields first, which also runs the field checks; encode and
 * encodeSignedData then write into arrays of exactly that size and check the final offset against
 * it. Callers fill the fields through the setters before encoding. matches compares two assertions
 * field by field, and toString prints them.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.client.asm.process.ASMRequester;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.util.TLVHelper;

import java.util.Arrays;

public class AuthAssertion {
	
    private byte[] AAID;
    private Byte authenticationMode;
    private Short authenticatorVersion;
    private byte[] authnrNonce;
    private byte[] finalChallenge;
    private byte[] keyId;
    private byte[] signature;
    private Short signatureAlgAndEncoding;
    private Integer signCounter;
    /**
     * Only code in this package can set it. toString prints it, but it is not encoded, validated
     * or compared in matches.
     */
    private byte[] signedData;
    private byte[] trContentHash;
    /**
     * Only its getter and setter read it; no encoding, check, comparison or toString uses it.
     */
    private byte[] bioId;    

    /**
     * Size of the whole encode() output: a 4-byte outer tag and length header plus the body. With
     * the example in getSignedDataLength and a 64-byte signature, this is 4 + 190 = 194.
     */
    public short getTotalLength() throws AuthException {
        return (short)(4 + this.getBodyLength());
    }

    /**
     * The body is the signed-data block with its own 4-byte header (118 + 4 = 122 in the example)
     * plus the signature with its 4-byte header (64 + 4 = 68), giving 190. The signature null
     * check runs after getSignedDataLength, so other field errors are reported before a missing
     * signature.
     */
    private short getBodyLength()  throws AuthException {        
        short signedDataLength = (short)(4 + this.getSignedDataLength());
        if( this.signature == null ) {
            throw new AuthException(ASMRequester.decode(""));
        }
        return (short)(signedDataLength + (4 + this.signature.length) );        
    }

    /**
     * Validates the fields, enforces the mode rules, then adds up each inner element as 4 header
     * bytes plus its value. Example: AAID 9, nonce 8, challenge 32, no transaction hash and keyId
     * 32 give 13 + 9 + 12 + 36 + 4 + 36 + 8 = 118. Sums above 32767 wrap negative when cast to
     * short.
     */
    private short getSignedDataLength()  throws AuthException {       
        
        // Has to run first: the mode tests below unbox authenticationMode and the sum reads the
        // array lengths, and a null in either would throw NullPointerException.
        this.validateFields();
        
        // Mode 1 must come without a transaction content hash and mode 2 with one; any other mode
        // accepts either.
        if( authenticationMode == 1 ) {
            if( trContentHash != null  ) {
                throw new AuthException(UAFContext.xorDecode(""));
            }            	            
        }
       
        if( authenticationMode == 2  ) {
            if( trContentHash == null ){
                throw new AuthException(ASMRequester.decode(""));
            }        	            
        }
            
        // A missing hash still costs its 4-byte header, matching encodeSignedData, which writes
        // that tag with a zero length.
        int trchSize = 0;
        if( this.trContentHash != null  ) {
            trchSize = this.trContentHash.length;
        }
        
        int len = 4 + this.AAID.length 		// AAID Tag size
        		+ 4 + 5						// Authenticator version, mode, alg Tag size
        		+ 4 + this.authnrNonce.length // Authenticator Nonce Tag size
        		+ 4 + this.finalChallenge.length // final Challenge Tag size
        		+ 4 + trchSize 				// Transaction Hash Tag size
        		+ 4 + this.keyId.length 	// Key ID Tag size
        		+ 4 + 4						// Signature Counter Tag size
        		;           

        return (short)len;
    }

    /**
     * Checks that every field the signed data requires is present and that the AAID is exactly 9
     * bytes. The signature is checked separately in getBodyLength, and trContentHash is governed
     * by the mode rules.
     */
    private void validateFields() throws AuthException {
        if( this.AAID == null || this.AAID.length != 9  ) {
            throw new AuthException(UAFContext.xorDecode( ""));
        }
        
        if( this.authenticatorVersion == null  ) {
            throw new AuthException(ASMRequester.decode(""));
        }
        
        if( this.authenticationMode == null  ) {
            throw new AuthException(UAFContext.xorDecode( ""));
        }
        
        if( this.signatureAlgAndEncoding == null  ) {
            throw new AuthException(ASMRequester.decode(""));
        }
        
        if( this.authnrNonce == null  ) {
            throw new AuthException(UAFContext.xorDecode( ""));
        }
        
        if( this.finalChallenge == null  ) {
            throw new AuthException(ASMRequester.decode(""));
        }
        
        if( this.keyId == null  ) {
            throw new AuthException(UAFContext.xorDecode( ""));
        }
        
        if( this.signCounter == null  ) {
            throw new AuthException(ASMRequester.decode(""));
        }
    }

    /**
     * Allocates 4 + body bytes, writes the outer header, copies in the complete signed-data block
     * with its own header, then writes the signature element. Validation runs here through
     * getBodyLength and again inside encodeSignedData.
     */
    public byte[] encode() throws AuthException {
        short bodyLength = this.getBodyLength();
        byte[] res = new byte[4 + bodyLength];        
        
        int offset = 0;
        TLVHelper.writeTag((short)15874, res, offset);
        offset += 2;
        TLVHelper.writeLength(bodyLength, res, offset);
        offset += 2;
        
        byte[] message = encodeSignedData();
        TLVHelper.writeBytes(message, res, offset );
        offset += message.length;
        
        TLVHelper.writeTag((short)11782, res, offset );
        offset += 2;
        
        TLVHelper.writeLength((short)this.signature.length, res, offset);
        offset += 2;
        
        TLVHelper.writeBytes(this.signature, res, offset);
        offset += this.signature.length;
        
        // Confirms that the write sequence produced exactly the size computed up front.
        if( offset != (4+bodyLength) ) {
            throw new AuthException(ASMRequester.decode(""));
        }
        
        return res;        
    }

    /**
     * Writes the signed-data header, then the inner elements in a fixed order: AAID (11787),
     * version/mode/algorithm (11790), authenticator nonce (11791), final challenge (11786),
     * transaction hash (11792), key ID (11785) and sign counter (11789). Each write must match its
     * term in getSignedDataLength's sum, or the closing offset check fails.
     */
    public byte[] encodeSignedData()  throws AuthException {
        short length = this.getSignedDataLength();
        byte[] res = new byte[4 + length];
        int offset = 0;
        
        TLVHelper.writeTag((short)15876, res, offset);
        offset += 2;
        
        TLVHelper.writeLength(length, res, offset);
        offset += 2;
                
        TLVHelper.writeTag((short)11787, res, offset);
        offset += 2;
        
        TLVHelper.writeLength((short)this.AAID.length, res, offset);
        offset += 2;
        
        TLVHelper.writeBytes(this.AAID, res, offset);
        offset += this.AAID.length;
        
        TLVHelper.writeTag((short)11790, res, offset);
        offset += 2;
        
        TLVHelper.writeLength((short)5, res, offset);	// version(2), mode(1), alg and encoding(2) 3개의 필드 길이 합산 
        
        offset += 2;
        
        TLVHelper.writeShort( authenticatorVersion, res, offset);
        offset += 2;
        
        // The mode goes in as a single raw byte, which is why offset advances by 1 here.
        res[offset] = authenticationMode;
        offset += 1;        
        
        TLVHelper.writeShort( signatureAlgAndEncoding, res, offset);
        offset += 2;
        
        TLVHelper.writeTag((short)11791, res, offset);
        offset += 2;
        
        TLVHelper.writeLength((short)this.authnrNonce.length, res, offset);
        offset += 2;
        
        TLVHelper.writeBytes(this.authnrNonce, res, offset);
        offset += this.authnrNonce.length;
        
        TLVHelper.writeTag((short)11786, res, offset );
        offset += 2;
        
        TLVHelper.writeLength((short)finalChallenge.length, res, offset);
        offset += 2;
        
        TLVHelper.writeBytes( finalChallenge, res, offset );
        offset += this.finalChallenge.length;
        
        TLVHelper.writeTag((short)11792, res, offset);
        offset += 2;
        
        // A null hash still emits the tag and a zero length, so the transaction-hash element is
        // present in every encoding.
        if( trContentHash == null  ) {
            TLVHelper.writeLength((short)0, res, offset);
            offset += 2;
        }
        else {
            TLVHelper.writeLength((short)trContentHash.length, res, offset);
            offset += 2;
            TLVHelper.writeBytes( trContentHash, res, offset );
            offset += trContentHash.length;
        }
        
        TLVHelper.writeTag((short)11785, res, offset);
        offset += 2;
        
        TLVHelper.writeLength((short)this.keyId.length, res, offset);
        offset += 2;
        
        TLVHelper.writeBytes(keyId, res, offset);
        offset += this.keyId.length;
        
        TLVHelper.writeTag((short)11789, res, offset);
        offset += 2;
        
        TLVHelper.writeLength((short)4, res, offset);
        offset += 2;
        
        // Unboxes the Integer; validateFields has already rejected a null counter.
        TLVHelper.writeInt(signCounter, res, offset);
        offset += 4;
        
        if( offset != (4+length) ) {
            throw new AuthException(UAFContext.xorDecode( ""));
        }
        
        return res;    
    }

    /**
     * Compares the fields in turn with FIDODebug.isEqual and returns false at the first
     * difference; signedData and bioId are not compared. A null argument returns false before any
     * field is read.
     */
    public boolean matches(AuthAssertion assertion) {
        if( assertion == null  ) {
            return false;
        }
        
        if( !FIDODebug.isEqual(AAID, assertion.getAAID())  ) {
            return false;
        }
        
        if( !FIDODebug.isEqual(authenticationMode, assertion.getAuthenticationMode())  ) {
            return false;
        } 
        
        if( !FIDODebug.isEqual(authenticatorVersion, assertion.getAuthenticatorVersion())  ) {
            return false;
        } 
        
        if( !FIDODebug.isEqual(authnrNonce, assertion.getAuthnrNonce())  ) {
            return false;
        }
        
        if( !FIDODebug.isEqual(finalChallenge, assertion.getFinalChallenge())  ) {
            return false;
        }
        
        if( !FIDODebug.isEqual(keyId, assertion.getKeyId())  ) {
            return false;
        }
        
        if( !FIDODebug.isEqual(signature, assertion.getSignature())  ) {
            return false;
        }
        
        if( !FIDODebug.isEqual(signatureAlgAndEncoding, assertion.getSignatureAlgAndEncoding())  ) {
            return false;
        }   
        
        if( !FIDODebug.isEqual(signCounter, assertion.getSignCounter())  ) {
            return false;
        }       
       
        
        if( !FIDODebug.isEqual(trContentHash, assertion.getTrContentHash())  ) {
            return false;
        }
        
        return true;
    }

    public byte[] getAAID() {
        return this.AAID;
    }

    /**
     * Returns a primitive byte, so calling it while the mode is unset throws NullPointerException
     * on unboxing; matches calls it on the other assertion.
     */
    public byte getAuthenticationMode() {
        return this.authenticationMode;
    }
    
    public Short getAuthenticatorVersion() {
        return this.authenticatorVersion;
    }

    public byte[] getAuthnrNonce() {
        return this.authnrNonce;
    }

    public byte[] getFinalChallenge() {
        return this.finalChallenge;
    }

    public byte[] getKeyId() {
        return this.keyId;
    }

    public byte[] getSignature() {
        return this.signature;
    }
    
    public Short getSignatureAlgAndEncoding() {
        return this.signatureAlgAndEncoding;
    }
    
    public Integer getSignCounter() {
        return this.signCounter;
    }
    public byte[] getSignedData() {
        return this.signedData;
    }

    public byte[] getTrContentHash() {
        return this.trContentHash;
    }
    
    public byte[] getBioId() {
        return this.bioId;
    }
    

    public void setAAID( byte[] AAID) {
        this.AAID = AAID;
    }

    public void setAuthenticationMode( Byte authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public void setAuthenticatorVersion( Short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    public void setAuthnrNonce( byte[] authnrNonce) {
        this.authnrNonce = authnrNonce;
    }

    public void setFinalChallenge( byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setKeyId( byte[] keyId) {
        this.keyId = keyId;
    }

    public void setSignature( byte[] signature) {
        this.signature = signature;
    }
    
    public void setSignatureAlgAndEncoding( Short algAndEnc) {
        this.signatureAlgAndEncoding = algAndEnc;
    }
    
    public void setSignCounter( Integer signCounter) {
        this.signCounter = signCounter;
    }
    
    void setSignedData( byte[] signedData) {
        this.signedData = signedData;
    }
    
    public void setTrContentHash( byte[] trContentHash) {
        this.trContentHash = trContentHash;
    }
    
    public void setBioId( byte[] bioId) {
        this.bioId = bioId;
    }
    

    
    /**
     * Puts a string from a decode helper before each field and one after signedData. Arrays go
     * through Arrays.toString, which prints null as "null", and bioId is left out.
     */
    @Override
    public String toString() {              
            	
    	return UAFContext.xorDecode( "")
                + Arrays.toString(AAID)	
                + ASMRequester.decode("")
                + authenticatorVersion
                + UAFContext.xorDecode( "")
                + authenticationMode
                + ASMRequester.decode("")
                + signatureAlgAndEncoding
                + UAFContext.xorDecode( "")
                + Arrays.toString(authnrNonce)
                + ASMRequester.decode("")
                + Arrays.toString(finalChallenge)	
                + UAFContext.xorDecode( "")
                + Arrays.toString(trContentHash)
                + ASMRequester.decode("")
                + Arrays.toString(keyId)
                + UAFContext.xorDecode( "")
                + signCounter
                + ASMRequester.decode("")
                + Arrays.toString(signature)
                + UAFContext.xorDecode( "")
                + Arrays.toString(signedData)	
                + ASMRequester.decode("")
                ;
    }
    


}
