package com.adobe.creativesdk.aviary;

/**
 * Stand-in for the Adobe Creative SDK's IAviaryClientCredentials: the application class hands its
 * client credentials through it.
 */
public interface IAviaryClientCredentials {

    String getClientID();

    String getClientSecret();

    String getBillingKey();
}
