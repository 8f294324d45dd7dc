/*
 * Request carrying extra Ansible tags and a fork count for an execution step; Lombok generates
 * accessors, constructors and a builder.
 */
package com.wellerix.migration.cma.master.core.transitions.steps;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class UpdateExecutionStepAnsibleRequest {
    private String extraAnsibleTags;
    private Integer ansibleForkNum;
}
