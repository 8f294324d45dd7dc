// Stand-in for the cluster-manager REST client's ApiException (com.wellerix.api.swagger.client).
package com.wellerix.api.swagger.client;

/**
 * Raised when a call to the cluster-manager REST API fails; it wraps the transport or parsing
 * failure.
 */
public class ApiException extends Exception {
    public ApiException(Throwable cause) {
        super(cause);
    }
}
