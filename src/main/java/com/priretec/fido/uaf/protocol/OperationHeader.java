/*
 * Message header carried by the request and response classes: version, operation, appID and
 * serverData.
 */
package com.priretec.fido.uaf.protocol;

public class OperationHeader {

    public Version upv;
    public String op;
    public String appID;
    public String serverData;
}
