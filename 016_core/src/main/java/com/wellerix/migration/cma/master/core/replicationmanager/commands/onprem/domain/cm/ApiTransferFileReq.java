/*
 * Carries a file-transfer request. It holds a source service and path with the source proxy user,
 * config overrides and unset keys, and a destination proxy user and path. It also holds config
 * maps and sets that have no prefix, plus extra environment variables.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiTransferFileReq {
    /**
     * Nested service reference; this class's equals uses ApiServiceRef's generated equals.
     */
    public ApiServiceRef sourceService;

    public String sourceProxyUser;

    public String sourcePath;

    public Map<String, String> sourceAdditionalConfigs;

    /**
     * Held as a set, so an unset key listed twice counts once.
     */
    public Set<String> sourceUnsetConfigs;

    public String destinationProxyUser;

    public String destinationPath;

    public Map<String, String> additionalConfigs;

    public Set<String> unsetConfigs;

    public Map<String, String> additionalEnvironmentVariables;
}
