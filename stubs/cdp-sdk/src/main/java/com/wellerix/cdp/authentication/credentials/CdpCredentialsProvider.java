// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.authentication.credentials;

/**
 * Asked for credentials before each request.
 */
@FunctionalInterface
public interface CdpCredentialsProvider {

    CdpCredentials getCredentials();
}
