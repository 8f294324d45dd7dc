/*
 * Jackson model for a repository version reply. The top-level RepositoryVersions object is read
 * into one nested RepositoryVersion, and Lombok generates accessors, builders and constructors for
 * both classes.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.model.stacks;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Top-level operating_systems data is dropped while reading, and equals and hashCode also compare
 * the fields inherited from BaseResponse.
 */
@Data
@Builder
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(value = {"operating_systems"})
public class RepositoryVersionsResponse extends BaseResponse {
  @JsonProperty("RepositoryVersions")
  private RepositoryVersion repositoryVersion;

  // Only the six listed JSON properties are bound here, so any other key in this object is left
  // out of the model.
  @Data
  @Builder
  @AllArgsConstructor
  @NoArgsConstructor
  @JsonIncludeProperties({"id", "display_name", "repository_version", "stack_name", "stack_version", "type"})
  public static class RepositoryVersion {
    private Long id;
    @JsonProperty("display_name")
    private String displayName;
    @JsonProperty("repository_version")
    private String repositoryVersion;
    @JsonProperty("stack_name")
    private String stackName;
    @JsonProperty("stack_version")
    private String stackVersion;
    private String type;
  }
}
