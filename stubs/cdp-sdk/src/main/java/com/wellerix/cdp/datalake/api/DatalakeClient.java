// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.datalake.api;

import com.wellerix.cdp.client.CdpClient;
import com.wellerix.cdp.datalake.model.DescribeDatalakeRequest;
import com.wellerix.cdp.datalake.model.DescribeDatalakeResponse;
import com.wellerix.cdp.datalake.model.ListDatalakesRequest;
import com.wellerix.cdp.datalake.model.ListDatalakesResponse;

/**
 * Client of the control plane's datalake service. Built by {@link DatalakeClientBuilder}.
 */
public class DatalakeClient extends CdpClient {

    DatalakeClient(DatalakeClientBuilder builder) {
        super(builder, "datalake");
    }

    public ListDatalakesResponse listDatalakes(ListDatalakesRequest request) {
        return invoke("listDatalakes", request, ListDatalakesResponse.class);
    }

    public DescribeDatalakeResponse describeDatalake(DescribeDatalakeRequest request) {
        return invoke("describeDatalake", request, DescribeDatalakeResponse.class);
    }
}
