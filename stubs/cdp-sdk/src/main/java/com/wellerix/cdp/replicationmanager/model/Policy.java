// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.replicationmanager.model;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Policy {
    private String name;
    private String clusterCrn;
    private String status;
    private PolicyDefinition policyDefinition;
    private List<PolicyInstanceResponse> jobs;
}
