// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.iam.api;

import com.wellerix.cdp.client.CdpClient;
import com.wellerix.cdp.iam.model.GetUserRequest;
import com.wellerix.cdp.iam.model.GetUserResponse;

/**
 * Client of the control plane's iam service. Built by {@link IamClientBuilder}.
 */
public class IamClient extends CdpClient {

    IamClient(IamClientBuilder builder) {
        super(builder, "iam");
    }

    public GetUserResponse getUser(GetUserRequest request) {
        return invoke("getUser", request, GetUserResponse.class);
    }
}
