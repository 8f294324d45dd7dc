/*
 * Carries the parameters of one scan result upload, with Jakarta validation constraints declared
 * on its components. dataPath, clusterScanDir and reportDir are joined, and
 * additionalPathVariables are then substituted in to form the report directory. executionId names
 * the zip and tags the upload. reportName only labels the missing-directory warning, and a
 * non-null reportFileName filters files by substring of their path.
 */
package com.wellerix.migration.cma.agent.core.scanner;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.Map;

import lombok.Builder;

@Builder
public record ScanResultUploadQuery(@NotNull @Valid ManagedClusterPK managedClusterId,
                                    @NotBlank String commandType,
                                    @NotNull Long executionId,
                                    @NotBlank String dataPath,
                                    @NotBlank String clusterScanDir,
                                    @NotBlank String reportDir,
                                    String reportName,
                                    String reportFileName,
                                    @NotNull Map<String, String> additionalPathVariables) {
}
