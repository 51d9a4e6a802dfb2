/*
 * Wraps a protocol message string and free-form additional data, converting both to and from JSON
 * through the shared GJson.gson instance.
 */
package com.priretec.fido.uaf.application;

public class UAFMessage {


  private String uafProtocolMessage;

  /**
   * Declared as Object, so after fromJson it holds Gson's generic maps, lists, strings or numbers
   * rather than any specific class.
   */
  private Object additionalData;

  public String getUafProtocolMessage() {
    return uafProtocolMessage;
  }

  public void setUafProtocolMessage(String uafProtocolMessage) {
    this.uafProtocolMessage = uafProtocolMessage;
  }

  public Object getAdditionalData() {
    return additionalData;
  }

  public void setAdditionalData(Object additionalData) {
    this.additionalData = additionalData;
  }

  public String toJson() {
    return GJson.gson.toJson(this);
  }

  public static UAFMessage fromJson(String json) throws Exception {
    return GJson.gson.fromJson(json, UAFMessage.class);
  }

}
