/*
 * Carries one cluster stack version record as Jackson reads it, and derives its major version from
 * the dotted version string.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.stacks;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterStackVersion {
    private String id;
    @JsonProperty("repository_version")
    private String repositoryVersion;
    @JsonProperty("cluster_name")
    private String clusterName;
    private String stack;
    private String state;
    private String version;

    /**
     * JsonIgnore keeps this derived value out of serialized JSON. Splits on a literal dot and
     * returns the first part, so "3.1.5" gives "3" and "7" gives "7"; a null version throws
     * NullPointerException.
     */
    @JsonIgnore
    public String getMajorVersion() {
        return version.split("\\.")[0];
    }
}
