package com.wellerix.migration.cma.master.core.mapping.cdegithub.model;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

/**
 * Request for CDE GitHub structure mapping.
 *
 * @param cdeAirflowIds the CDE Airflow mapping IDs, never null/empty
 */
public record CdeGitHubMappingRequest(
        @NotNull @Size(min = 1) List<@NotNull Long> cdeAirflowIds
) {

}
