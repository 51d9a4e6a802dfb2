package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.api.dialog.ui.pin.PinUtil;

import java.io.File;
import java.io.IOException;

/**
 * 
 * 인증서/개인키 파일 등록 및 디렉터리 삭제 기능을 처리하는 클래스
 * 
 */
public class FileCryptoUtil {
	/**
	 * 디렉터리 내 파일 제거 기능
	 * 
	 * @param dirPath
	 *            해당 디렉터리
	 * @return 성공시 <b>0</b>반환<br>
	 *         실패시 실패한 단계가 전개하는 음수값 반환
	 *         <table>
	 *         <tr>
	 *         <td>단계</td>
	 *         <td>리턴값</td>
	 *         </tr>
	 *         <tr>
	 *         <td>디렉토리 파일 삭제</td>
	 *         <td>-300</td>
	 *         </tr>
	 *         <tr>
	 *         <td>디렉토리 삭제</td>
	 *         <td>-301</td>
	 *         </tr>
	 *         </table>
	 */
	public static int deleteDirectory(String dirPath) {
		// delete ALL
		File dirObj = new File(dirPath);
		String[] children = dirObj.list();

		for (int i = 0; i < children.length; i++) {
			File delObj = new File(dirPath + PinUtil.decodeString("") + children[i]);
			if (!delObj.delete()) {	
				return -300;
			}
		} // end for

		// directory delete
		if (!dirObj.delete()) {
			return -301;
		}
		return 0;
	}

	/**
	 * 인증서와 개인키 등록 함수
	 * 
	 * @param dirPath
	 *            해당 디렉터리
	 * @param der
	 *            사용자의 인증서 내용
	 * @param pri
	 *            사용자의 개인키 내용
	 * @return 등록 결과 값
	 * @throws CryptoException
	 * @throws IOException
	 */
	public static int signFileWithKeys(String dirPath, byte[] der, byte[] pri)
			throws CryptoException, IOException {

		PasswordPolicy encryptor = new PasswordPolicy();

		DebugLog.logBytes(CertificateParser.decodeText(""), der);
		DebugLog.logBytes(PinUtil.decodeString(""), pri);

		// 해당 path 내에 저장
		return encryptor.saveEncrypted(dirPath, der, pri);
	}

	/**
	 * 인증서를 다른 형태로 등록하는 함수
	 * 
	 * @param dirPath
	 *            해당 디렉터리
	 * @param msg_enc
	 *            등록할 데이터
	 * @return 등록 결과 값
	 * @throws CryptoException
	 * @throws IOException
	 */
	public static int signFileWithCert(String dirPath, byte[] msg_enc)
			throws CryptoException, IOException {
		PasswordPolicy encryptor = new PasswordPolicy();
		return encryptor.checkStoredFile(dirPath, msg_enc);
	}
}
