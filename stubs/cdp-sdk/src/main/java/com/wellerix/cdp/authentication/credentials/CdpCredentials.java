// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.authentication.credentials;

/**
 * An access key id and the private key that signs requests with it.
 */
public interface CdpCredentials {

    String getAccessKeyId();

    String getPrivateKey();
}
