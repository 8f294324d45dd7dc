/*
 * Wraps the per-transition states in one object, the body that TransitionsStateResource returns.
 */
package com.wellerix.migration.cma.core.transitions.state;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TransitionsStateView {

    private List<TransitionStateView> transitionStates;
}
