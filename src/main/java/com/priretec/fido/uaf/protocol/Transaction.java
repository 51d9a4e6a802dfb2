/*
 * One transaction to display: its content type and its content string.
 */
package com.priretec.fido.uaf.protocol;

public class Transaction {

    public String contentType;
    public String content;
}
