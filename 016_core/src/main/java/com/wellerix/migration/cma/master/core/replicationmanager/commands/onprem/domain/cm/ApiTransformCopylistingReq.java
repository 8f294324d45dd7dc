/*
 * Carries a request mapping paths in one copy listing to paths in another, with sequence-file
 * names for each side and optional config and environment-variable overrides; Lombok supplies
 * accessors, a builder and both constructors, and Jackson ignores unknown JSON properties on read.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/***
 *{
 * "pathMappings": {
 * "/path1-in-the-from-listing": "/path1-in-the-to-listing",
 * "/path2-in-the-from-listing": "/path2-in-the-to-listing"
 * }
 * }
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiTransformCopylistingReq {
    /**
     * Fields are public, so callers can set them directly as well as through the builder or the
     * generated setters.
     */
    public Map<String,String> pathMappings; // path on 1.fromListing map to path on  toListing
    public String statusType;
    public String fromSequenceFile;
    public String fromRenameDeleteSequenceFile;
    public String toSequenceFile;
    public String toRenameDeleteSequenceFile;
    public Map<String,String> additionalConfigs;
    public Set<String> unsetConfigs;
    public Map<String,String> additionalEnvironmentVariables;
}
