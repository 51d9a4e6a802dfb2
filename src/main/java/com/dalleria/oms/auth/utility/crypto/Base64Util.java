package com.dalleria.oms.auth.utility.crypto;

/**
 * Base64 체계, ByteCode 배열, 문자열간 상호 변환
 */
public class Base64Util {
    private static final byte[] ALPHABET = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
        'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b',
        'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
        'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3',
        '4', '5', '6', '7', '8', '9', '+', '/'
    };

    // ASCII 코드값에 대응하는 Base64 값의 byte값을 저장하는 테이블. base64를 byte값으로 복구하는데 사용한다.
    private static final byte[] decodeTable = new byte[128];
    static {
        // 'A'-'Z'는 0-25의 값을 갖는다.
        for (int i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte)(i - 'A');
        }

        // 'A'-'Z' 이후에 'a'-'z'이므로 26부터 시작하는 값을 갖는다.
        for (int i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte)(i - 'a' + 26);
        }

        // 그 이후에는 '0'-'9'
        for (int i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte)(i - '0' + 52);
        }

        // 그 다음으로 '+'와 '/'에 각각 62, 63을 할당
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }


    /**************************************************************************************************************
     * Base64 의 Encoding 및 Decoding 과 관련된 함수                                                                  *
     **************************************************************************************************************/
    /**
     * 주어진 값을 Base64 문자열로 바꾸어주는 함수
     * @param data Base64 값으로 바꿀 data
     * @return Base64 문자열로 바뀐 값이 저장된 byte 형 배열
     */
    public static byte[] encode(byte[] data) {
		byte[] output;

		int padding = data.length % 3;
		if (padding == 0) {
			output = new byte[data.length * 4 / 3];
		} else {
			output = new byte[(data.length / 3 + 1) * 4];
		}

		// padding 할 부분을 제외하고 3byte단위로 4자리의 byte로 변환한다.
		for (int i = 0, j = 0; i < data.length - padding; i += 3, j += 4) {
			int i1 = data[i] & 0xFF, i2 = data[i+1] & 0xFF, i3 = data[i+2];

			output[j] = ALPHABET[(i1 >>> 2) & 63];
			output[j+1] = ALPHABET[((i1 << 4) | (i2 >>> 4)) & 63];
			output[j+2] = ALPHABET[((i2 << 2) | ((i3 & 0xFF) >>> 6)) & 63];
			output[j+3] = ALPHABET[i3 & 63];
		}

		// padding 처리한다.
		switch (padding) {
		case 1:
			int i = data[data.length-1] & 0xFF;
			output[output.length - 4] = ALPHABET[(i >>> 2) & 63];
			output[output.length - 3] = ALPHABET[(i << 4) & 63];
			output[output.length - 2] = '=';
			output[output.length - 1] = '=';
			break;
		case 2:
			int i1 = data[data.length-2] & 0xFF, i2 = data[data.length-1] & 0xFF;
			output[output.length - 4] = ALPHABET[(i1 >>> 2) & 63];
			output[output.length - 3] = ALPHABET[((i1 << 4) | (i2 >>> 4)) & 63];
			output[output.length - 2] = ALPHABET[(i2 << 2) & 63];
			output[output.length - 1] = '=';
			break;
		}

    	return output;
    }


    /**
     * Base64 형태의 byte형 배열 data에 대해 decoding을 수행하는 함수.
     * @param data Base64 형태로 저장되어 있는 data
     * @return decoding한 데이터를 담은 byte형 배열
     */
    public static byte[] decode(byte[] data) {
		byte[] output;

		// 패딩 여부에 따라 결과 배열의 크기를 정한다.
		if(data[data.length-2] == '=') {
			output = new byte[((data.length / 4) - 1) * 3 + 1];
		} else if(data[data.length-1] == '=') {
			output = new byte[((data.length / 4) - 1) * 3 + 2];
		} else {
			output = new byte[data.length / 4 * 3];
		}
		for (int i = 0, j = 0; i < data.length - 4; i += 4, j += 3) {
			byte i1 = decodeTable[data[i]], i2 = decodeTable[data[i + 1]], i3 = decodeTable[data[i + 2]], i4 = decodeTable[data[i + 3]];
			output[j] = (byte) ((i1 << 2) | (i2 >> 4));
			output[j + 1] = (byte) ((i2 << 4) | (i3 >> 2));
			output[j + 2] = (byte) ((i3 << 6) | i4);
		}

		// Padding이 2자리('==')일 경우 마지막 1 byte를 복구한다.
		if (data[data.length-2] == '=') {
			byte i1 = decodeTable[data[data.length - 4]], i2 = decodeTable[data[data.length - 3]];
			output[output.length - 1] = (byte) ((i1 << 2) | (i2 >> 4));
		}
		// Padding이 1자리('=')일 경우 마지막 2 byte를 복구한다.
		else if (data[data.length - 1] == '=') {
			byte i1 = decodeTable[data[data.length - 4]], i2 = decodeTable[data[data.length - 3]], i3 = decodeTable[data[data.length - 2]];
			output[output.length - 2] = (byte) ((i1 << 2) | (i2 >> 4));
			output[output.length - 1] = (byte) ((i2 << 4) | (i3 >> 2));
		}
		// 패딩이 없을 경우 마지막 3 byte를 복구한다
		else {
			byte i1 = decodeTable[data[data.length - 4]], i2 = decodeTable[data[data.length - 3]], i3 = decodeTable[data[data.length - 2]], i4 = decodeTable[data[data.length - 1]];
			output[output.length - 3] = (byte) ((i1 << 2) | (i2 >> 4));
			output[output.length - 2] = (byte) ((i2 << 4) | (i3 >> 2));
			output[output.length - 1] = (byte) ((i3 << 6) | i4);
		}

		// 결과 값 반환
		return output;
    }

    /**
     * Base64 형태의 문자열 data에 대해 decoding을 수행하는 함수.
     * @param data Base64 형태로 저장되어 있는 data
     * @return decoding한 데이터를 담은 byte형 배열
     */
    public static byte[] decodeString(String data) {
		byte[] output;

		// 패딩 여부에 따라 결과 배열의 크기를 정한다.
		if(data.charAt(data.length()-2) == '=') {
			output = new byte[((data.length() / 4) - 1) * 3 + 1];
		} else if(data.charAt(data.length()-1) == '=') {
			output = new byte[((data.length() / 4) - 1) * 3 + 2];
		} else {
			output = new byte[data.length() / 4 * 3];
		}
		for (int i = 0, j = 0; i < data.length() - 4; i += 4, j += 3) {
			byte i1 = decodeTable[data.charAt(i)], i2 = decodeTable[data.charAt(i + 1)], i3 = decodeTable[data.charAt(i + 2)], i4 = decodeTable[data.charAt(i + 3)];
			output[j] = (byte) ((i1 << 2) | (i2 >> 4));
			output[j + 1] = (byte) ((i2 << 4) | (i3 >> 2));
			output[j + 2] = (byte) ((i3 << 6) | i4);
		}

		// Padding이 2자리('==')일 경우 마지막 1 byte를 복구한다.
		if (data.charAt(data.length()-2) == '=') {
			byte i1 = decodeTable[data.charAt(data.length() - 4)], i2 = decodeTable[data.charAt(data.length() - 3)];
			output[output.length - 1] = (byte) ((i1 << 2) | (i2 >> 4));
		}
		// Padding이 1자리('=')일 경우 마지막 2 byte를 복구한다.
		else if (data.charAt(data.length() - 1) == '=') {
			byte i1 = decodeTable[data.charAt(data.length() - 4)], i2 = decodeTable[data.charAt(data.length() - 3)], i3 = decodeTable[data.charAt(data.length() - 2)];
			output[output.length - 2] = (byte) ((i1 << 2) | (i2 >> 4));
			output[output.length - 1] = (byte) ((i2 << 4) | (i3 >> 2));
		}
		// 패딩이 없을 경우 마지막 3 byte를 복구한다
		else {
			byte i1 = decodeTable[data.charAt(data.length() - 4)], i2 = decodeTable[data.charAt(data.length() - 3)], i3 = decodeTable[data.charAt(data.length() - 2)], i4 = decodeTable[data.charAt(data.length() - 1)];
			output[output.length - 3] = (byte) ((i1 << 2) | (i2 >> 4));
			output[output.length - 2] = (byte) ((i2 << 4) | (i3 >> 2));
			output[output.length - 1] = (byte) ((i3 << 6) | i4);
		}

		// 결과 값 반환
		return output;
    }

}
