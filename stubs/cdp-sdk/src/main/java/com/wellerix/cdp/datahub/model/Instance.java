// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.datahub.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Instance {
    private String id;
    private String fqdn;
    private String privateIp;
    private String publicIp;
    private String status;
}
