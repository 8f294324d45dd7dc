/*
 * Maps the JSON of a repository-version reply onto a BaseResponse subclass whose single nested
 * RepositoryVersion, read from the "RepositoryVersions" key, keeps only six listed fields and maps
 * their snake_case keys to camelCase properties.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.stacks;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hashing also cover state inherited from BaseResponse, and the top-level
 * "operating_systems" key is skipped while reading, so the model needs no field for it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(value = { "operating_systems" })
public class RepositoryVersionsResponse extends BaseResponse
{
    /*
     * =================================================================================================
     * RepositoryVersions
     * =================================================================================================
     */

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIncludeProperties({ "id", "display_name", "repository_version", "stack_name", "stack_version", "type" })
    public static class RepositoryVersion
    {
        // Boxed Long, so an id absent from the JSON stays null rather than 0.
        private Long id;

        // JsonIncludeProperties above names the JSON key, not the Java field, so renaming a key
        // here also means editing that list.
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

    /*
     * =================================================================================================
     * RepositoryVersionsResponse
     * =================================================================================================
     */

    @JsonProperty("RepositoryVersions")
    private RepositoryVersion repositoryVersion;
}
