// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp;

/**
 * The control plane answered with an error status. Carries the HTTP code, the error code, the
 * message the service gave and the request id.
 */
public class CdpServiceException extends CdpClientException {

    private final int httpCode;
    private final String code;
    private final String statusMessage;
    private final String requestId;

    public CdpServiceException(int httpCode, String code, String statusMessage, String requestId) {
        super("HTTP %d %s: %s (request id %s)".formatted(httpCode, code, statusMessage, requestId));
        this.httpCode = httpCode;
        this.code = code;
        this.statusMessage = statusMessage;
        this.requestId = requestId;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getCode() {
        return code;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getRequestId() {
        return requestId;
    }
}
