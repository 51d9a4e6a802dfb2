/*
 * Performs RSA public and private operations on byte arrays with BigIntMath over 32-bit word
 * arrays. Each operation pads or checks a block one byte shorter than the key, converts big-endian
 * bytes to little-endian words with bytesToInts, and exponentiates with an IntArrayDecoder public
 * key or a DerKeyParser private key. The private path uses CRT when the key's components are
 * present, and intsToBytes turns the words back into bytes. Decryption runs the same steps in
 * reverse and strips type-2 padding, while compareSignature rebuilds the expected 0x01 block from
 * a SHA-1 digest. pkcs1Verify hands verification to native code instead.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.oms.asm.context.LocalFailCountContext;

public class RsaCipher {
   public static final int BLOCK_SIZE = 64;

   public byte[] publicEncrypt(IntArrayDecoder key, byte[] data) throws CryptoException {
      int keyBytes = BigIntMath.byteLength(key.zWords, key.zLength);
      // Padding to keyBytes-1 keeps the block, read as a number, one byte shorter than the key;
      // the result is written back at the full keyBytes length.
      byte[] padded = this.padRandomType2(data, keyBytes - 1);
      int[] inputInts = bytesToInts(padded);
      int[] resultInts = this.modPublic(key, inputInts);
      return intsToBytes(resultInts, keyBytes);
   }

   public byte[] privateDecrypt(DerKeyParser key, byte[] data) throws CryptoException {
      int keyBytes = BigIntMath.byteLength(key.modulus, key.modulusWords);
      // The input must be exactly the key length. After the private operation, intsToBytes with
      // keyBytes-1 drops the top byte, so the block handed to unpadPkcs1 starts at the type byte.
      if (keyBytes != data.length) {
         throw new CryptoException(CustomCmdsContext.decodeString(""));
      } else {
         int[] inputInts = bytesToInts(data);
         int[] resultInts = this.modPrivateCrt(key, inputInts);
         return this.unpadPkcs1(intsToBytes(resultInts, keyBytes - 1));
      }
   }

   public byte[] privateEncrypt(DerKeyParser key, byte[] data) throws CryptoException {
      int keyBytes = BigIntMath.byteLength(key.modulus, key.modulusWords);
      // Raises the 0x01/0xFF digest block with the private key, the direction that
      // compareSignature undoes with the public key.
      byte[] padded = this.oaepPad(data, keyBytes - 1);
      int[] inputInts = bytesToInts(padded);
      int[] resultInts = this.modPrivateChecked(key, inputInts);
      return intsToBytes(resultInts, keyBytes);
   }

   public int compareSignature(IntArrayDecoder key, byte[] signature, byte[] data) throws CryptoException {
      // The data argument is exponentiated with the public key, and the signature argument is
      // SHA-1 hashed into the expected block by oaepPad. The return value is compareBytes's
      // result, which the other callers here treat as 0 for equal.
      int keyBytes = BigIntMath.byteLength(key.zWords, key.zLength);
      if (data.length != keyBytes) {
         throw new CryptoException(LocalFailCountContext.decodeString(""));
      } else {
         int[] inputInts = bytesToInts(data);
         int[] resultInts = this.modPublicChecked(key, inputInts);
         byte[] decoded = intsToBytes(resultInts, keyBytes - 1);
         byte[] expected = this.oaepPad(signature, keyBytes - 1);
         DerCodec codec = new DerCodec();
         return codec.compareBytes(decoded, expected);
      }
   }

   public byte[] padRandomType2(byte[] input, int blockSize) throws CryptoException {
      // Lays out 0x02, randomLen random non-zero bytes (at least eight), a zero byte and then the
      // data, exactly blockSize long. With blockSize 127 at most 117 bytes fit. For 100 bytes,
      // paddingLen is 27, the random bytes fill indices 1 to 25, index 26 is zero, and the data
      // occupies 27 to 126.
      int dataLen = input.length;
      int maxLen = blockSize - 10;
      if (dataLen > maxLen) {
         throw new CryptoException(CustomCmdsContext.decodeString("") + dataLen + LocalFailCountContext.decodeString("") + blockSize);
      } else {
         int paddingLen = blockSize - dataLen;
         int randomLen = paddingLen - 2;
         RandomBytes rng = new RandomBytes((short)1);
         byte[] randomBytes = rng.nextBytes(randomLen);

         // the padding must not contain zero bytes, as zero marks its end
         for(int idx = 0; idx < randomLen; idx++) {
            if (randomBytes[idx] == 0) {
               do {
                  randomBytes[idx] = rng.nextBytes(1)[0];
               } while(randomBytes[idx] == 0);
            }
         }

         byte[] padded = new byte[blockSize];
         padded[0] = 2;
         System.arraycopy(randomBytes, 0, padded, 1, randomLen);
         padded[paddingLen - 1] = 0;
         System.arraycopy(input, 0, padded, paddingLen, dataLen);
         return padded;
      }
   }

   public byte[] unpadPkcs1(byte[] data) throws CryptoException {
      if (data.length < 10) {
         throw new CryptoException(CustomCmdsContext.decodeString(""));
      } else {
         int startPos;
         // A block that starts with 2 is scanned from index 1; otherwise byte 1 must be zero, and
         // scanning starts at index 2.
         if (data[0] != 2) {
            if (data[1] != 0) {
               throw new CryptoException(LocalFailCountContext.decodeString("") + data[0]);
            }

            startPos = 2;
         } else {
            startPos = 1;
         }

         // skips the padding up to and including its zero terminator
         for(int idx = 0; idx < data.length - 2; idx++) {
            byte current = data[startPos];
            startPos++;
            if (current == 0) {
               break;
            }
         }

         // If the loop ends without meeting a zero, the byte before startPos is non-zero and the
         // block is rejected; a startPos below 8 means there are too few padding bytes. For
         // example, type 2 at index 0, random bytes at 1 to 8 and a zero at 9 give startPos 10,
         // and the bytes from index 10 on are returned.
         if (data[startPos - 1] != 0) {
            throw new CryptoException(CustomCmdsContext.decodeString(""));
         } else if (startPos < 8) {
            throw new CryptoException(LocalFailCountContext.decodeString(""));
         } else {
            byte[] result = new byte[data.length - startPos];
            System.arraycopy(data, startPos, result, 0, data.length - startPos);
            return result;
         }
      }
   }

   public byte[] oaepPad(byte[] input, int blockSize) throws CryptoException {
      // Produces blockSize bytes: 0x01, 0xFF filler, a zero separator, then 35 bytes made of a
      // 15-byte header and the 20-byte SHA-1 digest of the input. blockSize must be at least 45,
      // which leaves at least eight filler bytes. With 127, the filler covers indices 1 to 90,
      // index 91 is zero, and the digest block fills 92 to 126.
      byte[] paddedDigest2 = new byte[35];
      byte[] paddedDigest = new byte[]{};
      Sha1Digest sha = new Sha1Digest();
      byte[] digest = new byte[20];
      sha.updateBytes(input, 0, input.length);
      sha.finishInto(digest, 0);
      System.arraycopy(paddedDigest, 0, paddedDigest2, 0, 15);
      System.arraycopy(digest, 0, paddedDigest2, 15, 20);
      if (blockSize < 45) {
         throw new CryptoException(LocalFailCountContext.decodeString("") + blockSize);
      } else {
         int paddingLen = blockSize - 35 - 2;
         byte[] paddingBytes = new byte[paddingLen];

         for(int idx = 0; idx < paddingLen; ++idx) {
            paddingBytes[idx] = -1;
         }

         byte[] padded = new byte[blockSize];
         padded[0] = 1;
         System.arraycopy(paddingBytes, 0, padded, 1, paddingLen);
         int separatorPos = blockSize - 35 - 1;
         padded[separatorPos] = 0;
         System.arraycopy(paddedDigest2, 0, padded, separatorPos + 1, 35);
         return padded;
      }
   }

   public int[] modPublic(IntArrayDecoder key, int[] input) throws CryptoException {
      BigIntMath math = new BigIntMath();
      // Rejects input with more words than key.zLength; the other key arrays are passed with their
      // full array lengths.
      if (input.length > key.zLength) {
         throw new CryptoException(LocalFailCountContext.decodeString("") + input.length + CustomCmdsContext.decodeString("") + key.zLength);
      } else {
         return math.modPow(input, input.length, key.aWords, key.aWords.length, key.zWords, key.zWords.length);
      }
   }

   public int[] modPrivateCrt(DerKeyParser key, int[] input) throws CryptoException {
      BigIntMath math = new BigIntMath();
      // With exponent1, exponent2 and coefficient present, computes m1 and m2 as the input raised
      // to each exponent modulo prime1 and prime2. It then sets h to (m1 + prime1 - m2, reduced
      // once by prime1 if larger) times coefficient mod prime1, and returns m2 + h*prime2.
      // Otherwise it does one exponentiation with privateExponent and modulus.
      if (input.length > key.modulusWords) {
         throw new CryptoException(CustomCmdsContext.decodeString("") + input.length);
      } else {
         if (key.exponent1Words != 0 && key.exponent2Words != 0 && key.coefficientWords != 0) {
            // Chinese remainder theorem: separate exponentiations modulo both primes, then recombine
            int length = input.length;
            // inputCopy is refilled from input before each reduce call, so both reductions start
            // from the original words.
            int[] inputCopy = new int[length];
            System.arraycopy(input, 0, inputCopy, 0, input.length);
            int[] reduced1 = math.reduce(inputCopy, length, key.prime1, key.prime1Words);
            int[] m1 = math.modPow(reduced1, reduced1.length, key.exponent1, key.exponent1Words, key.prime1, key.prime1Words);
            System.arraycopy(input, 0, inputCopy, 0, input.length);
            int[] reduced2 = math.reduce(inputCopy, length, key.prime2, key.prime2Words);
            int[] m2 = math.modPow(reduced2, reduced2.length, key.exponent2, key.exponent2Words, key.prime2, key.prime2Words);
            // add leaves its result in math.sum and subtract leaves its result in math.difference,
            // returning only lengths, so each result is read from those fields right after the
            // call that produced it.
            int sumLength = math.add(m1, m1.length, key.prime1, key.prime1Words);
            int diffLength = math.subtract(math.sum, sumLength, m2, m2.length);
            // prime1 is added before m2 is subtracted, so the subtraction starts from m1 + prime1;
            // one subtraction of prime1 follows only when the difference is strictly greater than
            // prime1.
            int compare = math.compare(math.difference, diffLength, key.prime1, key.prime1Words) > 0 ? math.subtract(math.difference, diffLength, key.prime1, key.prime1Words) : diffLength;
            int[] h = math.multiply(math.difference, compare, key.coefficient, key.coefficientWords);
            int[] hReduced = math.reduce(h, h.length, key.prime1, key.prime1Words);
            int[] hTimesPrime2 = math.multiply(hReduced, hReduced.length, key.prime2, key.prime2Words);
            int r = math.add(m2, m2.length, hTimesPrime2, hTimesPrime2.length);
            int[] result = new int[r];
            System.arraycopy(math.sum, 0, result, 0, r);
            return result;
         } else {
            return math.exponentiate(input, key.privateExponent, key.modulus);
         }
      }
   }

   public int[] modPrivateChecked(DerKeyParser key, int[] input) throws CryptoException {
      // Applies the same word-count guard as modPrivateCrt, with its own message, before
      // delegating.
      if (input.length > key.modulusWords) {
         throw new CryptoException(LocalFailCountContext.decodeString("") + input.length);
      } else {
         return this.modPrivateCrt(key, input);
      }
   }

   public int[] modPublicChecked(IntArrayDecoder key, int[] input) throws CryptoException {
      // Applies the same word-count guard as modPublic, with its own message, before delegating.
      if (input.length > key.zLength) {
         throw new CryptoException(CustomCmdsContext.decodeString(""));
      } else {
         return this.modPublic(key, input);
      }
   }

   /**
    * Reads the bytes as big-endian and fills little-endian words, putting byte input[len-1-ptr] at
    * bit (ptr%4)*8 of word ptr/4. For example, {01 02 03 04 05} gives word 0 = 0x02030405 and word
    * 1 = 0x01.
    */
   public static int[] bytesToInts(byte[] input) {
      int ptr = 0;
      int[] output = new int[(input.length + 3) / 4];

      while(ptr < input.length) {
         output[ptr >>> 2] ^= (input[input.length - ptr - 1] & 255) << (ptr & 3) * 8;
         ++ptr;
      }

      return output;
   }

   /**
    * Converts only the last input.length - offset bytes, dropping the first offset bytes; with
    * offset 1, {01 02 03 04 05} gives {0x02030405}.
    */
   public static int[] bytesToIntsOffset(byte[] input, int offset) {
      int ptr = 0;
      int len = input.length - offset;
      int[] output = new int[(len + 3) / 4];

      while(ptr < input.length - offset) {
         output[ptr >>> 2] ^= (input[input.length - ptr - 1] & 255) << (ptr & 3) * 8;
         ++ptr;
      }

      return output;
   }

   /**
    * The inverse of bytesToInts, writing len bytes big-endian: {0x02030405, 0x01} with len 5 gives
    * 01 02 03 04 05. A smaller len drops the high bytes, and a len beyond four bytes per word
    * throws ArrayIndexOutOfBoundsException.
    */
   public static byte[] intsToBytes(int[] input, int len) {
      byte[] output = new byte[len];

      for(int pos = 0; pos < len; ++pos) {
         output[len - pos - 1] = (byte)(input[pos >>> 2] >>> ((pos & 3) << 3) & 255);
      }

      return output;
   }

   /**
    * Uses the certificate's serialNumber bytes as the modulus argument. mdType stays 0 unless the
    * certificate's tag matches one of the compared strings, which gives 2 or 20, with the first
    * match winning. A negative native result is raised as an exception carrying that code; any
    * other result is returned.
    */
   public static int pkcs1Verify(byte[] hash, byte[] signature, byte[] certDer) throws Exception {
      CertificateInfo cert = new CertificateInfo(certDer);
      byte[] modulus = cert.getRawBytes();
      int mdType = 0;
      if (cert.tag.equals("")) {
         mdType = 2;
      } else if (cert.tag.equals("")) {
         mdType = 20;
      }

      int result = KSNative.nativePkcs1Verify(hash, hash.length, modulus, modulus.length, signature, signature.length, mdType);
      if (result < 0) {
         throw new Exception(CustomCmdsContext.decodeString("") + result);
      } else {
         return result;
      }
   }
}
