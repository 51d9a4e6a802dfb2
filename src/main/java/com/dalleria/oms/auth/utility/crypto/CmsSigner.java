package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.command2.AuthSigner;

import java.io.IOException;

/**
 * 서명용 인증서와 개인키를 이용하여 패킷을 생성하고 해독.
 */
public class CmsSigner extends CryptoBase {
	/**
	 * 개인키 파일 이름
	 */
	static final String keyFileName = "signPri.key";
	/**
	 * 인증서 파일 이름
	 */
	static final String certFileName = "signCert.der";
	/**
	 * 경로 구분자
	 */
	static final String fileSeparator = System.getProperty(MessageEncoder.decodeText(""));
	/**
	 * 초기화 여부
	 */
	boolean initialized = false;

	/**
	 * 기본 생성자
	 */
	public CmsSigner() {
	}

	/**
	 * 개인키를 복호화하여 초기화 수행
	 * 
	 * @param dirPath
	 *            사용하지 않음
	 * @param keyFullPath
	 *            개인키 파일 경로
	 * @param certPassword
	 *            개인키에 대한 비밀번호
	 * @throws IOException
	 *             파일 읽기 동작에 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             개인키 복호 동작에 문제가 발생하는 경우 예외 발생
	 * @category 초기화
	 */
	public CmsSigner(String dirPath, String keyFullPath, String certPassword)
			throws IOException, CryptoException {
		if (initialized)
			return;

		// 1. 개인키 파일 읽기
		byte[] bKey = CryptoByteUtils.readFile(keyFullPath);
		byte[] decpri = new PasswordPolicy().decryptText(bKey,
				certPassword);

		// 2. Key 쓰기
		if (decpri == null)
			throw new CryptoException(AuthSigner
					.decryptString(""));
		initPrivateKey(decpri);
		initialized = true;

	}

	/**
	 * 개인키를 복호화하여 초기화 수행
	 * 
	 * @param dirPath
	 *            개인키 파일이 있는 디렉터리 경로
	 * @param certPassword
	 *            개인키에 대한 비밀번호
	 * @throws IOException
	 *             파일 읽기 동작에 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             개인키 복호 동작에 문제가 발생하는 경우 예외 발생
	 * @category 초기화
	 */
	public CmsSigner(String dirPath, String certPassword) throws IOException,
			CryptoException {
		if (initialized)
			return;

		// 1. 개인키 파일 읽기
		byte[] bKey = CryptoByteUtils.readFile(dirPath + fileSeparator
				+ keyFileName);
		byte[] decpri = new PasswordPolicy().decryptText(bKey,
				certPassword);

		// 2. Key 쓰기
		if (decpri == null)
			throw new CryptoException(MessageEncoder
					.decodeText(""));
		initPrivateKey(decpri);
		initialized = true;

	}

	/**
	 * 인증서와 개인키로 패킷을 생성
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param aserverenc_der
	 *            인증서
	 * @param aserverpri
	 *            개인키
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (byte[]) 반환
	 * @throws CryptoException
	 *             패킷을 생성하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public byte[] wrapPacket(byte[] rawData, byte[] aserverenc_der,
			byte[] aserverpri, String aserverkeypass) throws CryptoException {
		return createPacket(rawData, aserverenc_der, aserverpri, aserverkeypass);
	}

	/**
	 * 인증서 파일과 개인키 파일로 패킷을 생성
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param aserverenc_der_path
	 *            인증서 파일 경로
	 * @param aserverpri_path
	 *            개인키 파일 경로
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (byte[]) 반환
	 * @throws IOException
	 *             개인키/인증서 파일 읽기 동작에 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             패킷을 생성하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public byte[] wrapPacketFromPaths(byte[] rawData,
			String aserverenc_der_path, String aserverpri_path,
			String aserverkeypass) throws IOException, CryptoException {
		byte[] encCert, encKey;

		encCert = CryptoByteUtils.readFile(aserverenc_der_path);
		encKey = CryptoByteUtils.readFile(aserverpri_path);
		return createPacket(rawData, encCert, encKey, aserverkeypass);
	}

	/**
	 * 디렉터리의 인증서 파일과 개인키 파일로 패킷을 생성
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param dirPath
	 *            인증서/개인키 파일이 있는 디렉터리 경로
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (byte[]) 반환
	 * @throws IOException
	 *             개인키/인증서 파일 읽기 동작에 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             패킷을 생성하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public byte[] wrapPacketFromDir(byte[] rawData, String dirPath,
			String aserverkeypass) throws IOException, CryptoException {
		byte[] encCert, encKey;

		encCert = CryptoByteUtils.readFile(dirPath
				+ AuthSigner.decryptString("") + certFileName);
		encKey = CryptoByteUtils.readFile(dirPath
				+ MessageEncoder.decodeText("") + keyFileName);
		return createPacket(rawData, encCert, encKey, aserverkeypass);
	}

	/**
	 * 인증서와 개인키로 패킷을 생성한 후 base64 인코딩 결과를 획득
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param aserverenc_der
	 *            인증서
	 * @param aserverpri
	 *            개인키
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (String) 반환
	 * @throws CryptoException
	 *             패킷 생성, base64 encoding 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public String wrapPacketToBase64(byte[] rawData, byte[] aserverenc_der,
			byte[] aserverpri, String aserverkeypass) throws CryptoException {
		byte[] result = Base64Util
				.encode(wrapPacket(rawData, aserverenc_der,
						aserverpri, aserverkeypass));
		return new String(result);
	}

	/**
	 * 인증서 파일과 개인키 파일로 패킷을 생성한 후 base64 인코딩 결과를 획득
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param aserverenc_der_path
	 *            인증서 파일 경로
	 * @param aserverpri_path
	 *            개인키 파일 경로
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (String) 반환
	 * @throws IOException
	 *             개인키/인증서 파일 읽기 동작에 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             패킷 생성, base64 encoding 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public String wrapPacketFromPathsToBase64(byte[] rawData,
			String aserverenc_der_path, String aserverpri_path,
			String aserverkeypass) throws IOException, CryptoException {
		byte[] result = Base64Util.encode(wrapPacketFromPaths(rawData,
				aserverenc_der_path, aserverpri_path, aserverkeypass));
		return new String(result);
	}

	/**
	 * 디렉터리의 인증서 파일과 개인키 파일로 패킷을 생성한 후 base64 인코딩 결과를 획득
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param dirPath
	 *            인증서/개인키 파일이 있는 디렉터리 경로
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (String) 반환
	 * @throws IOException
	 *             개인키/인증서 파일 읽기 동작에 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             패킷 생성, base64 encoding 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public String wrapPacketFromDirToBase64(byte[] rawData, String dirPath,
			String aserverkeypass) throws IOException, CryptoException {
		byte[] result = Base64Util.encode(wrapPacketFromDir(rawData,
				dirPath, aserverkeypass));
		return new String(result);
	}

	/**
	 * 인증서와 개인키로 패킷을 생성한 후 Hex 문자열로 변환
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param aserverenc_der
	 *            인증서
	 * @param aserverpri
	 *            개인키
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (String) 반환
	 * @throws CryptoException
	 *             패킷을 생성하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public String wrapPacketToText(byte[] rawData, byte[] aserverenc_der,
			byte[] aserverpri, String aserverkeypass) throws CryptoException {
		byte[] result = wrapPacket(rawData, aserverenc_der,
				aserverpri, aserverkeypass);
		return HexCodec.toLowerHex(result);
	}

	/**
	 * 인증서 파일과 개인키 파일로 패킷을 생성한 후 Hex 문자열로 변환
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param aserverenc_der_path
	 *            인증서 파일 경로
	 * @param aserverpri_path
	 *            개인키 파일 경로
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (String) 반환
	 * @throws IOException
	 *             개인키/인증서 파일 읽기 동작에 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             패킷을 생성하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public String wrapPacketFromPathsToText(byte[] rawData,
			String aserverenc_der_path, String aserverpri_path,
			String aserverkeypass) throws IOException, CryptoException {
		byte[] result = wrapPacketFromPaths(rawData, aserverenc_der_path,
				aserverpri_path, aserverkeypass);
		return HexCodec.toLowerHex(result);
	}

	/**
	 * 디렉터리의 인증서 파일과 개인키 파일로 패킷을 생성한 후 Hex 문자열로 변환
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param dirPath
	 *            인증서/개인키 파일이 있는 디렉터리 경로
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (String) 반환
	 * @throws IOException
	 *             개인키/인증서 파일 읽기 동작에 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             패킷을 생성하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public String wrapPacketFromDirToText(byte[] rawData, String dirPath,
			String aserverkeypass) throws IOException, CryptoException {
		byte[] result = wrapPacketFromDir(rawData, dirPath,
				aserverkeypass);
		return HexCodec.toLowerHex(result);
	}

	/**
	 * 패킷을 해독
	 * 
	 * @param packet
	 *            해독할 패킷
	 * @param encTargetRandomKey
	 *            해독에 사용할 데이터
	 * @return 패킷 해독을 성공한 경우, 평문 데이터 (byte[]) 반환
	 * @throws CryptoException
	 *             패킷을 해독하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public byte[] unwrapPacket(byte[] packet, byte[] encTargetRandomKey)
			throws CryptoException {
		return openPacket(packet, encTargetRandomKey);
	}

	/**
	 * 패킷을 해독한 후 base64 인코딩 결과를 획득
	 * 
	 * @param packet
	 *            해독할 패킷
	 * @param encTargetRandomKey
	 *            해독에 사용할 데이터
	 * @return 패킷 해독을 성공한 경우, 평문 데이터 (String) 반환
	 * @throws CryptoException
	 *             패킷을 해독하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public String unwrapPacketToBase64(byte[] packet, byte[] encTargetRandomKey)
			throws CryptoException {
		byte[] result = Base64Util.encode(openPacket(packet,
				encTargetRandomKey));
		return new String(result);
	}

	/**
	 * 패킷을 해독한 후 Hex 문자열로 변환
	 * 
	 * @param packet
	 *            해독할 패킷
	 * @param encTargetRandomKey
	 *            해독에 사용할 데이터
	 * @return 패킷 해독을 성공한 경우, 평문 데이터 (String) 반환
	 * @throws CryptoException
	 *             패킷을 해독하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public String unwrapPacketToText(byte[] packet, byte[] encTargetRandomKey)
			throws CryptoException {
		byte[] result = openPacket(packet, encTargetRandomKey);
		return HexCodec.toLowerHex(result);
	}

	/**
	 * 데이터 영역을 획득
	 * 
	 * @param srCMS
	 *            입력 데이터
	 * @return 성공한 경우, 데이터 (byte[]) 반환
	 * @throws CryptoException
	 *             입력이 null 이거나 데이터 추출 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 추출
	 */
	public byte[] decodeRaw(byte[] srCMS) throws CryptoException {
		if (srCMS == null)
			throw new CryptoException(AuthSigner
					.decryptString(""));
		return extractData(srCMS);
	}

	/**
	 * rawData 를 Hex Decoding 수행한 후 데이터 영역을 획득
	 * 
	 * @param rawData
	 *            Hex 인코딩된 데이터
	 * @return 성공한 경우, 데이터 (byte[]) 반환
	 * @throws CryptoException
	 *             데이터 추출 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 추출
	 */
	public byte[] decodeRawText(byte[] rawData) throws CryptoException {
		byte[] asciiBytes = HexCodec
				.parseHexBytes(rawData);
		return decodeRaw(asciiBytes);
	}

	/**
	 * cmsString 를 Hex Decoding 수행한 후 데이터 영역을 획득
	 * 
	 * @param cmsString
	 *            Hex 인코딩된 문자열
	 * @return 성공한 경우, 데이터 (byte[]) 반환
	 * @throws CryptoException
	 *             데이터 추출 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 추출
	 */
	public byte[] decodeText(String cmsString) throws CryptoException {
		byte[] asciiBytes = HexCodec.parseHexString(cmsString);
		return decodeRaw(asciiBytes);
	}

	/**
	 * 디렉터리의 인증서 파일과 개인키 파일로 패킷을 생성
	 * 
	 * @param rawData
	 *            원본 데이터
	 * @param dirPath
	 *            인증서/개인키 파일이 있는 디렉터리 경로
	 * @param aserverkeypass
	 *            개인키 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (byte[]) 반환
	 * @throws IOException
	 *             개인키/인증서 파일 읽기 동작에 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             패킷을 생성하는 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public byte[] wrapPacketFromDirDefault(byte[] rawData, String dirPath,
			String aserverkeypass) throws IOException, CryptoException {
		return wrapPacketFromDirWithOption(rawData, dirPath,
				aserverkeypass, null);
	}

	/**
	 * 디렉터리의 인증서 파일과 개인키 파일을 읽어 buildPacket 을 수행
	 */
	public byte[] wrapPacketFromDirWithOption(byte[] rawData, String dirPath,
			String aserverkeypass, String otp_code) throws IOException,
			CryptoException {
		byte[] encCert, encKey;

		encCert = CryptoByteUtils.readFile(dirPath
				+ AuthSigner.decryptString("") + certFileName);
		encKey = CryptoByteUtils.readFile(dirPath
				+ MessageEncoder.decodeText("") + keyFileName);

		return buildPacket(rawData, encCert, encKey,
				aserverkeypass, otp_code);
	}

	/**
	 * 두 데이터를 각각의 길이 정보와 함께 하나의 패킷으로 구성
	 * 
	 * @param encryptedPinKey
	 *            패킷 앞부분에 들어갈 데이터
	 * @param originalPacket
	 *            서명 키와 pinCode 로 변환할 데이터
	 * @param aserverenc_der
	 *            사용하지 않음
	 * @param aserverpri_path
	 *            사용하지 않음
	 * @param pinCode
	 *            변환에 사용할 비밀번호
	 * @return 패킷 생성을 성공한 경우, 패킷 데이터 (byte[]) 반환
	 * @throws IOException
	 *             변환 과정에서 입출력 문제가 발생하는 경우 예외 발생
	 * @throws CryptoException
	 *             변환 과정에서 문제가 발생하는 경우 예외 발생
	 * @category 변환
	 */
	public byte[] buildPacket(byte[] encryptedPinKey, byte[] originalPacket,
			byte[] aserverenc_der, String aserverpri_path, String pinCode)
			throws IOException, CryptoException {

		byte[] newPacket;

		MessageEncoder msgEnc = new MessageEncoder();

		byte[] bPinkey = msgEnc.encodeWithKeyAndText(originalPacket,
				signingKey, pinCode);

		// 형식: 0x01 | 길이(2) | encryptedPinKey | 길이(2) | bPinkey
		newPacket = new byte[5 + encryptedPinKey.length + bPinkey.length];
		int nPos = 0;

		newPacket[nPos++] = 0x01;
		newPacket[nPos++] = (byte) ((encryptedPinKey.length >>> 8) & 0xff);
		newPacket[nPos++] = (byte) ((encryptedPinKey.length >>> 0) & 0xff);
		System.arraycopy(encryptedPinKey, 0, newPacket, nPos,
				encryptedPinKey.length);
		nPos += encryptedPinKey.length;

		newPacket[nPos++] = (byte) ((bPinkey.length >>> 8) & 0xff);
		newPacket[nPos++] = (byte) ((bPinkey.length >>> 0) & 0xff);
		System.arraycopy(bPinkey, 0, newPacket, nPos, bPinkey.length);
		nPos += bPinkey.length;

		return newPacket;

	}

}
