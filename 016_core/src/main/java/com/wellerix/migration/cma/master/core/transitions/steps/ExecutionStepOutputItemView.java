package com.wellerix.migration.cma.master.core.transitions.steps;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One play (with its tasks as children) or one task of the Ansible output of an execution step.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExecutionStepOutputItemView {
    private String name;
    private TransitionStepOutputItemState state;
    private List<ExecutionStepOutputItemView> children;
}
