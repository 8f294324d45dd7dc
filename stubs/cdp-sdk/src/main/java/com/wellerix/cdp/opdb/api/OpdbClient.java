// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.opdb.api;

import com.wellerix.cdp.client.CdpClient;
import com.wellerix.cdp.opdb.model.DescribeDatabaseRequest;
import com.wellerix.cdp.opdb.model.DescribeDatabaseResponse;

/**
 * Client of the control plane's opdb service. Built by {@link OpdbClientBuilder}.
 */
public class OpdbClient extends CdpClient {

    OpdbClient(OpdbClientBuilder builder) {
        super(builder, "opdb");
    }

    public DescribeDatabaseResponse describeDatabase(DescribeDatabaseRequest request) {
        return invoke("describeDatabase", request, DescribeDatabaseResponse.class);
    }
}
