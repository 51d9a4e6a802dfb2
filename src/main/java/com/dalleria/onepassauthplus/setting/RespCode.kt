/*
 * Gathers command name strings and integer codes as compile-time constants.
 */
package com.dalleria.onepassauthplus.setting

//*****************************************************************************
// 명령 이름과 결과 코드
class RespCode {

    companion object{
        /**
         * Each value is the constant's name in lower case, with the CMD prefix written as command.
         * For example, CMD_REG_CONFIRM is command_reg_confirm.
         */
        const val CMD_ALLOWED_AAID          ="command_allowed_aaid"
        const val CMD_DREG_CONFIRM          ="command_dreg_confirm"
        const val CMD_REG_CONFIRM           ="command_reg_confirm"
        const val CMD_CHANGE_PINNUMBER      ="command_change_pinnumber"
        const val CMD_CHANGE_PATTERN        ="command_change_pattern"
        const val CMD_ISSUE_CONFIRM         ="command_issue_confirm"
        const val CMD_UPDATE_CONFIRM        ="command_update_confirm"
        const val CMD_INITISSUE_CONFIRM     ="command_initissue_confirm"
        const val CMD_REVOKE_CONFIRM        ="command_revoke_confirm"
        const val CMD_TOKEN_GET_CONFIRM     ="command_token_get_confirm"
        const val CMD_TOKEN_SAVE_CONFIRM    ="command_token_save_confirm"
        const val CMD_TOKEN_DELETE_CONFIRM  ="command_token_delete_confirm"
        const val CMD_P7SIGN_CONFIRM        ="command_p7sign_confirm"
        const val CMD_AUTHCHANGE_CONFIRM    ="command_authchange_confirm"


        /**
         * These are Int codes, not strings, so they are compared as numbers.
         */
        const val QR        =20002
        const val INPUT     =20003
        const val PUSH      =20003
        const val REGPUSH   =60001

    }
}
