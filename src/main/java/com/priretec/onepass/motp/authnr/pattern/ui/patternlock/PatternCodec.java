package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.util.Base64;

import com.priretec.onepass.motp.common.Constant;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/** 패턴뷰에 대한 인코더 클래스 */
public class PatternCodec {

	private PatternCodec() {
	}

	/** byte 배열을 Base64 문자열로 인코딩 */
	private static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** 문자열 base64에서 변환 */
	private static byte[] decodeBase64(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	/** 패턴 셀을 행과 열을 수반하는 Byte 룩업 테이블로 변환 */
	public static byte[] cellsToBytes(List<PatternCell> cells, int base) {
		int length = cells.size();
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; ++i) {
			PatternCell cell = cells.get(i);
			bytes[i] = (byte) (cell.getRow() * base + cell.getColumn());
		}
		return bytes;
	}

	/** 기본값 3 */
	public static byte[] cellsToBytesDefault(List<PatternCell> cells) {
		return cellsToBytes(cells, 3);
	}

	/** byte lookup table 을 패턴뷰 Cell로 변환 */
	public static List<PatternCell> bytesToCells(byte[] bytes, int base) {
		List<PatternCell> result = new ArrayList<>();
		for (byte b : bytes) {
			int i = b;
			int row = i / base;
			int col = i % base;
			result.add(PatternCell.of(row, col));
		}
		return result;
	}

	/** 기본 BASE 3 으로 변환 */
	public static List<PatternCell> bytesToCellsDefault(byte[] bytes) {
		return bytesToCells(bytes, 3);
	}

	/** 문자열로 변환 */
	public static String cellsToBase64(List<PatternCell> cells, int base) {
		return encodeBase64(cellsToBytes(cells, base));
	}

	/** 기본 BASE 3 으로 문자열 변환 */
	public static String cellsToBase64Default(List<PatternCell> cells) {
		return cellsToBase64(cells, 3);
	}

	/** Encoded 문자열을 리스트 요소로 변환 */
	public static List<PatternCell> base64ToCells(String pattern, int base) {
		return bytesToCells(decodeBase64(pattern), base);
	}

	public static List<PatternCell> base64ToCellsDefault(String pattern) {
		return base64ToCells(pattern, 3);
	}

	private static byte[] hash(byte[] bytes) {
		try {
			MessageDigest digest = MessageDigest.getInstance(Constant.decodeString(""));
			return digest.digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/** 패턴셀을 해시값으로 변환 */
	public static byte[] cellsHash(List<PatternCell> cells, int base) {
		return hash(cellsToBytes(cells, base));
	}

	/** 기본 BASE 3으로 HASH 생성 */
	public static byte[] cellsHashDefault(List<PatternCell> cells) {
		return cellsHash(cells, 3);
	}

	/** 해시값을 Base64 문자열로 변환 */
	public static String cellsHashBase64(List<PatternCell> cells, int base) {
		return encodeBase64(cellsHash(cells, base));
	}

	/** 기본 BASE 3으로 Base64 해시 문자열 생성 */
	public static String cellsHashBase64Default(List<PatternCell> cells) {
		return cellsHashBase64(cells, 3);
	}
}
