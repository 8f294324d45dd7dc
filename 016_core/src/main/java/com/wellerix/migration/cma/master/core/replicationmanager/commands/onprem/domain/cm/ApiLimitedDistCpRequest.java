/*
 * Holds the settings of a limited DistCp request as a mutable bean. Lombok generates accessors,
 * equals/hashCode, a builder and both constructors, and Jackson skips unknown JSON properties when
 * reading it.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiLimitedDistCpRequest {

    private String proxyUser;

    private String sequenceFile;

    private String renameDeleteFile;

    private String mapreduceServiceName;

    private String targetPath;

    private Map<String, String> additionalConfigs;

    private Set<String> unsetConfigs;

    private Map<String, String> additionalEnvironmentVariables;

    private CopyListingSummary copyListingSummary;

    private String sourcePeer;

    private String sourceCluster;

    private String sourceService;

    private String sourceProxyUser;
}
