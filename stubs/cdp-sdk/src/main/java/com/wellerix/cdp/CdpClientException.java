// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp;

/**
 * Any failure of a control-plane call: the endpoint could not be reached, or the answer could not be read.
 */
public class CdpClientException extends RuntimeException {

    public CdpClientException(String message) {
        super(message);
    }

    public CdpClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
