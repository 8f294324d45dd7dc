/*
 * Plain data holder for a remote copy listing request; Lombok generates accessors,
 * equals/hashCode, constructors and a builder, and Jackson skips unknown JSON properties when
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
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiRemoteCopyListingRequest {

  private String peer;
  private String cluster;
  private String service;
  private String proxyUser;

  private String listingPath;
  /**
   * As a primitive, this is false whenever the builder or the JSON leaves it unset.
   */
  private boolean compatibleSnapshotHandling;
  private String fromSnapshotName;
  private String toSnapshotName;
  /**
   * Lombok's generated equals compares this array by its contents, not by reference.
   */
  private String [] excludeFilters;
  private String sequenceFilePath;
  private String renameDeleteFilePath;
  private String resultFilePath;
  private Map<String, String> additionalConfigs;
  private Set<String> unsetConfigs;
  private Map<String, String> additionalEnvironmentVariables;
}
