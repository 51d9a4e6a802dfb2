/*
 * Receives an HTTP result code with a message, and response data separately.
 */
package com.priretec.fido.client.https;

public interface IHTTPCallback {
    void onHttpResponse(int resultCode, String msg);
    void onHttpData(String data);
}
