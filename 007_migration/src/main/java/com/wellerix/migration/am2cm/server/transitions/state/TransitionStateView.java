/*
 * Snapshot of one transition for clients; Lombok supplies accessors and a builder, and percent, a
 * primitive, is 0 when the builder never sets it.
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
public class TransitionStateView {

    private Long transitionId;

    private int percent;

    private String cmServerUrl;

    private List<TransitionStepStateView> transitionStepStates;
}
