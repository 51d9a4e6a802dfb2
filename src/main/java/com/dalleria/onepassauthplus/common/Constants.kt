package com.dalleria.onepassauthplus.common

/**
 * AuthPlus 내부 통신 관련 상수 및 전역 상태 관리
 */
class Constants {

    companion object {


        // 인증 관련
        const val RESULT_KEY: String = "RESULT"
        const val DATA_KEY: String = "DATA"
        const val COMMAND_ID_KEY: String = "COMMAND_ID"

        // JSON 응답 키
        private const val ERROR_MESSAGE_KEY = "ERRORMSG"
        private const val ERROR_CODE_KEY = "ERRORCODE"

        // 통신 태그
        private const val HTTP_REQUEST_TAG: String = "HTTPRequest"

        private val HTTP_REQUEST_STRING = HTTP_REQUEST_TAG


        // 전역 로그 설정
        private val LOGGING_ENABLED: Boolean = true
        private var ENABLED: Boolean = false


        private var mStatus: Int = 0

        /**
         * getter for status
         */
        fun getStatus(): Int {
            return mStatus
        }

        /**
         * setter for status
         */
        fun setStatus(status: Int) {
            mStatus = status
        }



        private var mPayload: String? = null

        /**
         * getter for mPayload
         */

        fun getPayload(): String? {
            return mPayload
        }

        /**
         * setter for mPayload
         */
        fun setPayload(payload: String?) {
            mPayload = payload
        }

        /**
         * 로그 활성화 상태 반환
         */
        fun getEnabled() : Boolean{
            return ENABLED
        }

    }


}
