/*
 * Wrapper holding all transition snapshots, returned by the collective GET and used as the
 * state-event payload.
 */
package com.wellerix.migration.am2cm.server.transitions.state;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionsStateView {

    private List<TransitionStateView> transitionStates;
}
