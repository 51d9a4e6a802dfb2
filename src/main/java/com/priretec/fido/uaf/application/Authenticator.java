/*
 * Holds four private strings and nothing else; no method in this class reads or writes them.
 */
package com.priretec.fido.uaf.application;

// An authenticator available to the client, as DiscoveryData lists it.
public class Authenticator {

    private String aaid;
    private String title;
    private String description;
    private String assertionScheme;
}
