/*
 * Lombok data holder describing one target version, with its version strings, repository URLs,
 * allowed transition types and minimum source runtime versions; Lombok generates accessors,
 * equals, hashCode, a builder and empty and all-field constructors.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetVersionView {

    private String version;
    private String versionToDisplay;
    private String fullVersion;
    private String gplVersion;
    private String clusterManagerVersion;
    private String clusterManagerRepoBaseUrl;
    private String clusterRepoUrl;
    private List<TransitionTypes> transitionTypes;
    private List<String> minSourceRuntimeVersions;
}
