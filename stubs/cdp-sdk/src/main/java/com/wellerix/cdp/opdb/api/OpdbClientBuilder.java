// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.opdb.api;

import com.wellerix.cdp.client.CdpClientBuilder;

public class OpdbClientBuilder extends CdpClientBuilder<OpdbClientBuilder, OpdbClient> {

    public static OpdbClientBuilder defaultBuilder() {
        return new OpdbClientBuilder();
    }

    @Override
    public OpdbClient build() {
        return new OpdbClient(this);
    }
}
