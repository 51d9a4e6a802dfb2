/*
 * Carries two nested contexts as JSON strings. The RpContext and FidoContext objects sit in
 * transient fields, which Gson skips, so toJson copies each object into its string field before
 * serializing the whole object. restoreFromJson reverses this, parsing the outer JSON and then
 * each nested string back into its object. The string fields change only inside toJson, so
 * getRpContext and getFidoContext reflect the last serialization, not later edits to the objects.
 */
package com.priretec.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class UAFContext {
  private String rpContext;
  private transient RpContext rpc = new RpContext();
  private String fidoContext;
  private transient FidoContext fidoc = new FidoContext();

  public UAFContext() {
  }

  /**
   * Parses szContext into a temporary UAFContext, whose string fields hold the nested JSON, then
   * rebuilds rpc and fidoc from those strings. Malformed outer JSON becomes a plain Exception. A
   * nested parse failure is only printed, and it leaves the current object in place, as does a
   * missing nested string.
   */
  public void restoreFromJson( String szContext) throws Exception {
    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    UAFContext uafContext = null;
    try{
      uafContext = gson.fromJson(szContext, UAFContext.class);
    }catch ( JsonSyntaxException e){
      throw new Exception(SendUAFResponse.decode(""));
    }

    if (uafContext.getRpContext() != null) {
      try {
        this.rpc = RpContext.fromJSON(uafContext.getRpContext());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (uafContext.getFidoContext() != null) {
      try {
        this.fidoc = FidoContext.fromJSON(uafContext.getFidoContext());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  
  /**
   * A null or empty object leaves its string field holding whatever it held before, and that
   * earlier string is what gets written out.
   */
  public String toJson() {
	  
    if (rpc != null && !rpc.isEmpty()) {
      rpContext = rpc.toJSON();
    }
    if (fidoc != null && !fidoc.isEmpty()) {
      fidoContext = fidoc.toJSON();
    }
    
    return GJson.gson.toJson(this);
  }

  public String getRpContext() {
    return rpContext;
  }

  public RpContext getRpc() {
    return rpc;
  }

  public void setRpc(RpContext rpc) {
    this.rpc = rpc;

  }

  public String getFidoContext() {
    return fidoContext;
  }

  public FidoContext getFidoc() {
    return fidoc;
  }

  public void setFidoc(FidoContext fidoc) {
    this.fidoc = fidoc;
  }

  /**
   * Same backward, alternating XOR as Token.xorDecode, but with 0x57 on the last character and
   * 0x0d on the one before it; for length 2, index 1 takes 0x57 and index 0 takes 0x0d.
   */
  public static String xorDecode( String encoded) {
    int length = encoded.length();
    char[] decoded = new char[length];
    int index = length - 1;
    // walk backwards, alternating between the two xor keys
    while (index >= 0) {
      decoded[index] = (char) (encoded.charAt(index) ^ 0x57);
      int previous = index - 1;
      if (previous < 0) {
        break;
      }
      index -= 2;
      decoded[previous] = (char) (encoded.charAt(previous) ^ 0x0d);
    }
    return new String(decoded);
  }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decode(String s) {
        return s;
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decodeString(String s) {
        return s;
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decodeMessage(String s) {
        return s;
    }
}
