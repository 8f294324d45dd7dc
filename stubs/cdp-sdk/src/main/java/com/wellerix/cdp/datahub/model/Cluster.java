// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.datahub.model;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Cluster {
    private String clusterName;
    private String crn;
    private String status;
    private String environmentCrn;
    private String environmentName;
    private String cloudPlatform;
    private String runtimeVersion;
    private Long creationDate;
    private String clusterManagerUrl;
    private String cloudStorageBaseLocation;
    private String workloadUser;
    private List<InstanceGroup> instanceGroups;
    private List<Endpoint> endpoints;
}
