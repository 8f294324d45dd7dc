// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.de.api;

import com.wellerix.cdp.client.CdpClient;
import com.wellerix.cdp.de.model.DescribeVcRequest;
import com.wellerix.cdp.de.model.DescribeVcResponse;
import com.wellerix.cdp.de.model.ListServicesRequest;
import com.wellerix.cdp.de.model.ListServicesResponse;
import com.wellerix.cdp.de.model.ListVcsRequest;
import com.wellerix.cdp.de.model.ListVcsResponse;

/**
 * Client of the control plane's de service. Built by {@link DeClientBuilder}.
 */
public class DeClient extends CdpClient {

    DeClient(DeClientBuilder builder) {
        super(builder, "de");
    }

    public ListServicesResponse listServices(ListServicesRequest request) {
        return invoke("listServices", request, ListServicesResponse.class);
    }

    public ListVcsResponse listVcs(ListVcsRequest request) {
        return invoke("listVcs", request, ListVcsResponse.class);
    }

    public DescribeVcResponse describeVc(DescribeVcRequest request) {
        return invoke("describeVc", request, DescribeVcResponse.class);
    }
}
