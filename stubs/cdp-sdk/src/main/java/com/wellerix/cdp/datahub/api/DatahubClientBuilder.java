// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.datahub.api;

import com.wellerix.cdp.client.CdpClientBuilder;

public class DatahubClientBuilder extends CdpClientBuilder<DatahubClientBuilder, DatahubClient> {

    public static DatahubClientBuilder defaultBuilder() {
        return new DatahubClientBuilder();
    }

    @Override
    public DatahubClient build() {
        return new DatahubClient(this);
    }
}
