// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.datalake.api;

import com.wellerix.cdp.client.CdpClientBuilder;

public class DatalakeClientBuilder extends CdpClientBuilder<DatalakeClientBuilder, DatalakeClient> {

    public static DatalakeClientBuilder defaultBuilder() {
        return new DatalakeClientBuilder();
    }

    @Override
    public DatalakeClient build() {
        return new DatalakeClient(this);
    }
}
