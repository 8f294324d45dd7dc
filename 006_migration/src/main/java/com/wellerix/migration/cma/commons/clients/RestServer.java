/*
 * Location and basic-auth credentials of a REST endpoint, as consumed by RestClient.
 */
package com.wellerix.migration.cma.commons.clients;

public interface RestServer {
    String getUsername();
    String getPassword();
    String getServerUrl();
    int getPort();
    String getProtocol();
}
