// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.environments.api;

import com.wellerix.cdp.client.CdpClient;
import com.wellerix.cdp.environments.model.ListClassicClustersRequest;
import com.wellerix.cdp.environments.model.ListClassicClustersResponse;
import com.wellerix.cdp.environments.model.ListEnvironmentsRequest;
import com.wellerix.cdp.environments.model.ListEnvironmentsResponse;

/**
 * Client of the control plane's environments service. Built by {@link EnvironmentsClientBuilder}.
 */
public class EnvironmentsClient extends CdpClient {

    EnvironmentsClient(EnvironmentsClientBuilder builder) {
        super(builder, "environments");
    }

    public ListEnvironmentsResponse listEnvironments(ListEnvironmentsRequest request) {
        return invoke("listEnvironments", request, ListEnvironmentsResponse.class);
    }

    public ListClassicClustersResponse listClassicClusters(ListClassicClustersRequest request) {
        return invoke("listClassicClusters", request, ListClassicClustersResponse.class);
    }
}
