package com.dalleria.onepassauthplus.error

/**
 * 클라이언트에서 발생하는 장애와 관련된 오류코드를 정의한 클래스이다.
 */
class AppError {
    companion object {
        /**
         * 성공시 반환되는 코드
         */
        var APP_ERROR_SUCCESS = 0

        /**
         * 클라이언트 장애 코드
         */
        var APP_ERROR_CODE = "EAPP"

        /**
         * 원패스 장애 코드
         */
        var ONEPASS_ERROR_CODE = "EOPS"

        /**
         * OTP 장애 코드
         */
        var OTP_ERROR_CODE = ""

        /**
         * MTK 장애 코드
         */
        var MTK_ERROR_CODE = ""


        /**
         * JSON Parser에서 발생될 수 있는 오류
         */
        var APP_ERROR_PARSER_JSON = 101
        /**
         * 해당하는 아이템이 존재하지 않을때 반환되는 코드
         */
        var APP_ERROR_ITEM_NO_EXIST = 102

        /**
         * 네트워크 오류 코드
         */
        var APP_ERROR_ITEM_NETWORK_FAIL = 103
        /**
         * COMMAND 찾을수 없을 때 반환되는 코드
         */
        var APP_ERROR_ITEM_NOT_FOUNDCOMMAND = 104

        /**
         * 푸시 실패
         */
        var APP_ERROR_ITEM_PUSH_FAIL = 105


        /**
         * QR인증
         */
        var APP_ERROR_ITEM_QR_FAIL = 106
        /**
         * 이미 등록된 경우
         */
        var APP_ERROR_ITEM_ALREADY_REGIST = 107


        /**
         * OTP 등록 코드
         */
        var APP_ERROR_ITEM_OTP_REG_FAIL = 108
        /**
         * 서비스의 어플리켕션 서버에 nOTP 등록에 실패시 반환되는 코드
         */
        var APP_ERROR_ITEM_OTP_NOT_REGIST_AUTHENTICATOR = 109
        /**
         * 유효 하지 않는 QRCODE
         */
        var APP_ERROR_ITEM_INVALID_QR_CODE = 110


        /**
         * 다른 주체에서 시도한 인증
         */
        var APP_ERROR_ITEM_NO_MATCH_DEVICEID = 111

        /**
         *	OTP 시간 만료
         */
        var APP_ERROR_ITEM_EXPIRED_OTP_TIME = 112


        /**
         * OTP에 더이상 등록 불가
         */
        var APP_ERROR_ITEM_FULL_AUTHENTICATOR = 113
        /**
         * 유효하지 않은 서비스 ID
         */
        var APP_ERROR_ITEM_INVALID_SVC_ID = 114


        /**
         * 백신 관련
         */
        var APP_ERROR_ITEM_VACCINE_ROOTING_APP = 115
        var APP_ERROR_ITEM_VACCINE_DB_FAIL = 116
        var APP_ERROR_ITEM_VACCINE_VIRUS_PARTIAL_TREATMENT = 117
        var APP_ERROR_ITEM_VACCINE_VIRUS_TREATMENT = 118

        /**
         * Unknown
         */
        var APP_ERROR_UNKNOWN = 600
    }

}
