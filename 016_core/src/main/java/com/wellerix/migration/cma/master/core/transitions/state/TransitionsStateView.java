/*
 * Wraps the state views of all transitions, in TransitionService order. It is the payload of the
 * all-transitions state event.
 */
package com.wellerix.migration.cma.master.core.transitions.state;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TransitionsStateView {
    private List<ExecutionStateView> transitionStates;
}
