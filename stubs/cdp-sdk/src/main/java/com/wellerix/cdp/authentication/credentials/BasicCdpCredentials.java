// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.authentication.credentials;

import java.util.Objects;

public class BasicCdpCredentials implements CdpCredentials {

    private final String accessKeyId;
    private final String privateKey;

    public BasicCdpCredentials(String accessKeyId, String privateKey) {
        this.accessKeyId = Objects.requireNonNull(accessKeyId, "accessKeyId");
        this.privateKey = Objects.requireNonNull(privateKey, "privateKey");
    }

    @Override
    public String getAccessKeyId() {
        return accessKeyId;
    }

    @Override
    public String getPrivateKey() {
        return privateKey;
    }
}
