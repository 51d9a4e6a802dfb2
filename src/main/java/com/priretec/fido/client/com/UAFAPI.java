/*
 * Defines a source of a UAF request string and a receiver for the UAF response.
 */
package com.priretec.fido.client.com;

public interface UAFAPI {
    String getRequest();
    void sendResponse(String uafResponse) throws Exception;
}
