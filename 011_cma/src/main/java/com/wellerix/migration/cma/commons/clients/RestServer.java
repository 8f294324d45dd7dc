/*
 * Common view of basic-auth and token server descriptors, exposing their server URL.
 */
package com.wellerix.migration.cma.commons.clients;

public interface RestServer {

 String getServerUrl();
}
