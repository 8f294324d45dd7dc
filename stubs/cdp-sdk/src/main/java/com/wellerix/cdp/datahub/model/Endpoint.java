// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.datahub.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Endpoint {
    private String serviceName;
    private String serviceType;
    private String serviceUrl;
}
