// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.cdp.authentication.credentials.CdpCredentialsProvider;

/**
 * Common part of the service client builders.
 */
public abstract class CdpClientBuilder<B extends CdpClientBuilder<B, C>, C> {

    private String endPoint;
    private CdpCredentialsProvider credentialsProvider;
    private int connectTimeoutSeconds = 30;
    private boolean verifyTls = true;
    private ObjectMapper objectMapper;

    @SuppressWarnings("unchecked")
    public B withEndPoint(String endPoint) {
        this.endPoint = endPoint;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B withCredentials(CdpCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B withConnectTimeoutSeconds(int connectTimeoutSeconds) {
        this.connectTimeoutSeconds = connectTimeoutSeconds;
        return (B) this;
    }

    /**
     * With false, the server's TLS certificate and host name are not checked.
     */
    @SuppressWarnings("unchecked")
    public B withTlsVerification(boolean verifyTls) {
        this.verifyTls = verifyTls;
        return (B) this;
    }

    /**
     * The mapper that writes requests and reads answers; without one, CdpClient.MAPPER is used.
     */
    @SuppressWarnings("unchecked")
    public B withObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        return (B) this;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public boolean isVerifyTls() {
        return verifyTls;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public CdpCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public int getConnectTimeoutSeconds() {
        return connectTimeoutSeconds;
    }

    public abstract C build();
}
