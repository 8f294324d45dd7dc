/*
 * Flat representation of a source cluster for output, with hosts as plain names and the source
 * type id as a string. Lombok generates the accessors, the builder and both constructors.
 */
package com.wellerix.migration.cma.core.sources.clusters;

import com.wellerix.migration.cma.core.targets.clusters.ServiceView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceClusterView {

    private Long sourceServerId;

    private String clusterId;

    private List<String> hosts;

    private List<ServiceView> services;

    private String clusterStatus;

    private String sourceTypeId;

    private String clusterManagerLink;

    private String runtimeVersion;
}
