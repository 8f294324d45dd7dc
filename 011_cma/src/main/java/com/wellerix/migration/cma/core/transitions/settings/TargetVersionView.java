/*
 * Mutable Lombok bean describing one target version: several version strings, two repository base
 * URLs, the transition types it supports and the minimum source runtime versions.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates accessors, a builder and both constructors, and equality compares all nine
 * fields, lists included.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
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
