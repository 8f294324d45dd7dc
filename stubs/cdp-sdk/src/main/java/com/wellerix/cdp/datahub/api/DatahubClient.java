// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.datahub.api;

import com.wellerix.cdp.client.CdpClient;
import com.wellerix.cdp.datahub.model.DescribeClusterRequest;
import com.wellerix.cdp.datahub.model.DescribeClusterResponse;
import com.wellerix.cdp.datahub.model.ListClustersRequest;
import com.wellerix.cdp.datahub.model.ListClustersResponse;

/**
 * Client of the control plane's datahub service. Built by {@link DatahubClientBuilder}.
 */
public class DatahubClient extends CdpClient {

    DatahubClient(DatahubClientBuilder builder) {
        super(builder, "datahub");
    }

    public ListClustersResponse listClusters(ListClustersRequest request) {
        return invoke("listClusters", request, ListClustersResponse.class);
    }

    public DescribeClusterResponse describeCluster(DescribeClusterRequest request) {
        return invoke("describeCluster", request, DescribeClusterResponse.class);
    }
}
