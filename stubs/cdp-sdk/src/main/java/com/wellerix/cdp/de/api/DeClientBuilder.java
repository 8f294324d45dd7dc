// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.de.api;

import com.wellerix.cdp.client.CdpClientBuilder;

public class DeClientBuilder extends CdpClientBuilder<DeClientBuilder, DeClient> {

    public static DeClientBuilder defaultBuilder() {
        return new DeClientBuilder();
    }

    @Override
    public DeClient build() {
        return new DeClient(this);
    }
}
