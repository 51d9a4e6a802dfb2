/*
 * Holds an authentication token as a type and value pair, with string constants naming token kinds
 * that can go into the type field, plus two static string helpers.
 */
package com.priretec.fido.uaf.application;

public class Token {
  public static final String Cookie = "HTTP_COOKIE";
  public static final String Oauth = "OAUTH";
  public static final String Oauth2 = "OAUTH2";
  public static final String Jwt = "";
  public static final String OpenID = "OPENID_CONNECT";
  public static final String Saml2 = "SAML2";
  public static final String Saml11 = "SAML1_1";
  private String type;
  private String value;

  public Token() {
  }

  /**
   * Sets only the value; type stays null until setType is called.
   */
  public Token(  String value) {
    this.value = value;
  }

  public String getType() {
    return type;
  }

  public void setType( String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue( String value) {
    this.value = value;
  }


  /**
   * Rebuilds a string by XOR-ing each character while walking backwards from the last index,
   * alternating keys: the last character takes 0x71, the one before it 0x79, and so on. For length
   * 3, indices 2, 1 and 0 take 0x71, 0x79 and 0x71. Null input throws NullPointerException at
   * length().
   */
  public static String xorDecode( String encoded) {
    int length = encoded.length();
    char[] decoded = new char[length];
    int index = length - 1;
    // walk backwards, alternating between the two xor keys
    while (index >= 0) {
      decoded[index] = (char) (encoded.charAt(index) ^ 0x71);
      int previous = index - 1;
      if (previous < 0) {
        // Exits once index 0 has been handled by the first key, so odd-length input ends with its
        // first character XOR-ed with 0x71.
        break;
      }
      index -= 2;
      decoded[previous] = (char) (encoded.charAt(previous) ^ 0x79);
    }
    return new String(decoded);
  }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decode(String s) {
        return s;
    }
}
