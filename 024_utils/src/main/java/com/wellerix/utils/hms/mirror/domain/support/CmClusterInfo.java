/*
 * Carries one cluster's discovered facts as a plain Lombok bean with no behavior of its own.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Discovered metadata for a single Cloudera Manager cluster.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CmClusterInfo {
    private String name;
    private String displayName;
    private String fullVersion;
    private String clusterType;
    private boolean hasHdfs;
    private boolean hasOzone;
    private boolean kerberized;
    /**
     * Stored apart from hs2Hosts, so nothing here keeps this count equal to that list's size.
     */
    private int hs2EndpointCount;
    private List<String> hs2Hosts;
}
