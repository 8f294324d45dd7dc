// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.replicationmanager.model;

import java.time.ZonedDateTime;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PolicyDefinition {
    private String name;
    private String type;
    private String description;
    private String sourceCluster;
    private String targetCluster;
    private SourceDataset sourceDataset;
    private String targetDataset;
    private Long frequencyInSec;
    private ZonedDateTime startTime;
    private String cloudCredential;
    private CmPolicySubmitUser cmPolicySubmitUser;
    private String hiveExternalTableBaseDirectory;
}
