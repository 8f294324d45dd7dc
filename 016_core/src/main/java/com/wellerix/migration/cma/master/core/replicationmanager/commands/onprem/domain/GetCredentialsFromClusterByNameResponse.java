package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One credential stored on a cluster, as listed by the Replication Manager credential lookup by
 * name. The lookup answers with an array; an empty array means the credential does not exist yet.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCredentialsFromClusterByNameResponse {

    private String id;

    private String name;

    private String provider;

    private Long version;
}
