// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.replicationmanager.api;

import com.wellerix.cdp.client.CdpClientBuilder;

public class ReplicationmanagerClientBuilder extends CdpClientBuilder<ReplicationmanagerClientBuilder, ReplicationmanagerClient> {

    public static ReplicationmanagerClientBuilder defaultBuilder() {
        return new ReplicationmanagerClientBuilder();
    }

    @Override
    public ReplicationmanagerClient build() {
        return new ReplicationmanagerClient(this);
    }
}
