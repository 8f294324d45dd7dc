/*
 * Input for making jobs from a plan: which database names and configuration keys to cover, plus a
 * name prefix and a description for the jobs. Lombok generates the accessors, the builder and both
 * constructors.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Which databases of a plan to make jobs for.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateJobsFromPlanRequest {
    private List<String> databaseNames;
    private Set<String> configurationKeys;
    private String jobNamePrefix;
    private String description;
}
