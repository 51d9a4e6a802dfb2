package com.priretec.onepass.motp.authnr.pattern.ui.widget;

/**
 * 에러 메시지 String 상수
 **/
public class ErrorMessages {

	/** K values can't be loaded */
	public static final String ERROR_NO_KEY_VALUE = "no Key Value";
	/** K values can't be created */
	public static final String ERROR_CREATE_KEY = "failed to create KEY";
	/** K values can't be deleted */
	public static final String ERROR_DELETE_KEY = "failed to delete KEY";

	/** DB Table can't be generated */
	public static final String ERROR_CREATE_DB_TABLE = "filaed to generate DB Table";

	/** Data can't be encrypted */
	public static final String ERROR_ENCRYPT = "failed to Encrypt";

	/** Data can't be decrypted */
	public static final String ERROR_DECRYPT = "failed to Decrypt";

	/** PATTERN can't be encrypted */
	public static final String ERROR_ENCRYPT_PATTERN = "failed to Encrypt Pattern";

	/** PATTERN can't be decrypted */
	public static final String ERROR_DECRYPT_PATTERN = "failed to Decrypt Pattern";

	/** SQL can't be opened */
	public static final String ERROR_OPEN_SQL = "failed to Open SQL";

	/** SQL can't be closed */
	public static final String ERROR_CLOSE_SQL = "failed to Close SQL";

	/** Data can't be inserted */
	public static final String ERROR_INSERT_DATA = "failed to Insert Data";

	/** Data can't be deleted */
	public static final String ERROR_DELETE_DATA = "failed to Delete Data";

	/** There is no registered data */
	public static final String ERROR_NO_REGISTERED_DATA = "no Registered Data";

	/** SR can't be created */
	public static final String ERROR_CREATE_SR = "failed to create SR";

	/** Key Store Instance can't be created */
	public static final String ERROR_KEY_STORE_INSTANCE = "failed to create craete Key Store Instance";

	/** Hash can't be created */
	public static final String ERROR_CREATE_HASH = "failed to create HASH";

	/** 파일 로딩 실패 안내 문구 */
	public static final String ERROR_MSG_FILE_LOAD = "파일 로딩에 실패했습니다";

	/** 파일 저장 실패 안내 문구 */
	public static final String ERROR_MSG_FILE_SAVE = "파일 저장에 실패했습니다";

	/** 데이터 파일 없음 안내 문구 */
	public static final String ERROR_MSG_NO_DATA_FILE = "데이터 파일이 존재하지 않습니다";

	/** 내부 오류 안내 문구 */
	public static final String ERROR_MSG_INTERNAL = "내부 오류입니다";

	/** 등록 데이터 없음 안내 문구 */
	public static final String ERROR_MSG_NO_REGISTERED_DATA = "등록된 데이터가 없습니다";

	/** encode failed */
	public static final String ERROR_BASE64_ENCODE = "failed to Base64 Encoding";

	/** decode failed */
	public static final String ERROR_BASE64_DECODE = "failed to Base64 Decoding";

}
