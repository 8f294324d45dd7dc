package com.wellerix.migration.cma.core.transitions.steps;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One Ansible play (with its tasks as children) or task of a step's output.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionStepOutputItemView {
    private String name;
    private TransitionStepOutputItemState state;
    private List<TransitionStepOutputItemView> children;
}
