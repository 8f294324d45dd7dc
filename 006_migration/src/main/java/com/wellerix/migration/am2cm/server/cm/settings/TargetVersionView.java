/*
 * Carries one target version to REST clients. Lombok generates accessors, equals, hashCode,
 * toString, a builder and both constructors, and the targetVersions endpoint fills every field
 * through the builder.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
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
