/*
 * Carries two Ansible settings for updating a step; Lombok generates the builder, constructors and
 * accessors.
 */
package com.wellerix.migration.cma.core.transitions.steps;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UpdateTransitionStepAnsibleRequest {
    private String extraAnsibleTags;
    private Integer ansibleForkNum;
}
