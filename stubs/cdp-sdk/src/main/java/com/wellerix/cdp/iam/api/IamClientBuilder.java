// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.iam.api;

import com.wellerix.cdp.client.CdpClientBuilder;

public class IamClientBuilder extends CdpClientBuilder<IamClientBuilder, IamClient> {

    public static IamClientBuilder defaultBuilder() {
        return new IamClientBuilder();
    }

    @Override
    public IamClient build() {
        return new IamClient(this);
    }
}
