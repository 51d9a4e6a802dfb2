package com.dalleria.oms.auth.utility.crypto;

/**
 * 암호화 처리시 발생하는 예외 <br>
 * 에러코드 값 또는 detail 메시지를 가짐 <br>
 */
public class CryptoException extends Exception {
	private static final long serialVersion = 1L;

	public CryptoException() {
		super();
	}
	
	public CryptoException(String msg) {
		super(msg);
	}
	
	public CryptoException(int error_code) {
		super(Integer.toString(error_code));
	}
	
	public static String xorDecodeMessage(String src_message)	{
		int len =  src_message.length();
		char[] rst_message = new char[len];			
		int i = len-1; //마지막 문자부터 역순으로
		
		//뒤에서부터 홀수번째에 0x36;
		//짝수번째에 0x39 가 xor로 이루어짐.
		while(i>=0)	{
			char cd = src_message.charAt(i);
			rst_message[i--] = (char)(cd^0x36);
			if( i<0 ) break;
			cd = src_message.charAt(i);				
			rst_message[i--] = (char)(cd^0x39);				
		}
		return new String(rst_message);
	}

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
