/*
 * Holds the 16-bit tag values for the TLV structures exchanged with the authenticator, the command
 * status codes, two user-verification flag values, and two predicates that test tag bits. The
 * predicates work on bit flags inside the tag value itself, so any tag can be classified without a
 * lookup table. AuthStatus compares the status constants here against the code that TLVHelper
 * extracts.
 */
package com.priretec.fido.uaf.auth.common;

public class Tags {
	/**
	 * Bit 0x1000 marks a composite tag. For example, 0x3401 & 0x1000 is 0x1000, so the GetInfo
	 * command tag is composite, while 0x2804 & 0x1000 is 0.
	 */
	public static final short Tag_Composite 			= 0x1000;
	/**
	 * Bit 0x2000 marks a critical tag. For example, 0x2804 & 0x2000 is 0x2000, so AppId is
	 * critical, and 0x3401 has both bits set.
	 */
	public static final short Tag_Criticial 			= (short) 0x2000;


	public static final short Tag_AppId 			= 0x2804;
	public static final short Tag_UserVerify_Token	= 0x2803;
	public static final short Tag_KeyHandle 		= 0x2801;
	public static final short Tag_KeyHandle_Access_Token = 0x2805;
	public static final short Tag_UserName			= 0x2806;
	public static final short Tag_Attestation_Type	= 0x2807;
	
	public static final short Tag_Status_Code		= 0x2808;
	public static final short Tag_Authenticator_Metadata = 0x2809;
	public static final short Tag_Assertion_Scheme 		= 0x280A;
	
	public static final short Tag_TC_Display_PNG_Characteristics = 0x280B;
	
	public static final short Tag_TC_Display_Content_Type = 0x280C; 
	
	public static final short Tag_Authenticator_Index	 = 0x280D;
	
	public static final short Tag_API_Version = 0x280E;
  
	public static final short Tag_Authenticator_Assertion   = 0x280F;
	
	public static final short Tag_Transaction_Content   = 0x2810;
	  
	public static final short Tag_Supported_Extension_Id  = 0x2812;
    
	public static final short Tag_UserName_and_KeyHandle  = (short) 0x3802;
	public static final short Tag_Authenticator_Info  		= (short) 0x3811;
	
	/**
	 * Each response tag equals its command tag plus 0x0200. For example, GetInfo 0x3401 pairs with
	 * 0x3601, and Deregister 0x3404 pairs with 0x3604.
	 */
	public static final short Tag_UAFV1_GetInfo_Cmd 					= 0x3401;
	public static final short Tag_UAFV1_GetInfo_Cmd_Response 			= (short) 0x3601;
	public static final short Tag_UAFV1_Register_Cmd 					= 0x3402;
	public static final short Tag_UAFV1_Register_Cmd_Response 			= (short) 0x3602;
	public static final short Tag_UAFV1_Sign_Cmd 						= 0x3403;
	public static final short Tag_UAFV1_Sign_Cmd_Response 				= (short) 0x3603;
	public static final short Tag_UAFV1_Deregister_Cmd 					= 0x3404;
	public static final short Tag_UAFV1_Deregister_Cmd_Response 		= (short) 0x3604;
	public static final short Tag_UAFV1_Open_Settings_Cmd 				= 0x3406;
	public static final short Tag_UAFV1_Open_Settings_Cmd_Response 		= (short) 0x3606;
	
	/**
	 * Status codes run from 0x00 to 0x07, with one AuthStatus predicate for each.
	 */
	public static final short UAF_Cmd_Status_Ok 						= 0x00;
	public static final short UAF_Cmd_Status_Err_Unknown 				= 0x01;
	public static final short UAF_Cmd_Status_Access_Denied 				= 0x02;
	public static final short UAF_Cmd_Status_User_Not_Enrolled 			= 0x03;
	public static final short UAF_Cmd_Status_Cannot_Render_Transaction_Content = 0x04;
	public static final short UAF_Cmd_Status_User_Cancelled 			= 0x05;
	public static final short UAF_Cmd_Status_Cmd_Not_Supported 			= 0x06;
	public static final short UAF_Cmd_Status_Attestation_Not_Supported 	= 0x07;
	
	/**
	 * These are mutable statics, unlike the final tag constants above, so any code that assigns
	 * them changes the value for every reader.
	 */
	public static byte Value_User_Explicitly_Verified = 1;
	public static byte Value_User_Explicitly_Confirm_Tranaction_Content = 2;

	/**
	 * Requires every bit of the mask to be set; for this single-bit mask, that means the one bit
	 * must be set.
	 */
	public static boolean isComposite(short tag) {
		if((tag & Tag_Composite) == Tag_Composite) return true;
		else return false;
	}
	
	public static boolean isCritical(short tag) {
		if((tag & Tag_Criticial) == Tag_Criticial) return true;
		else return false;
	}	
}
