// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.environments.api;

import com.wellerix.cdp.client.CdpClientBuilder;

public class EnvironmentsClientBuilder extends CdpClientBuilder<EnvironmentsClientBuilder, EnvironmentsClient> {

    public static EnvironmentsClientBuilder defaultBuilder() {
        return new EnvironmentsClientBuilder();
    }

    @Override
    public EnvironmentsClient build() {
        return new EnvironmentsClient(this);
    }
}
