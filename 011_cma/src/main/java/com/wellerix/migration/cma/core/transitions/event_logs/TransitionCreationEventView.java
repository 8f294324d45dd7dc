/*
 * Flat data holder for one transition creation event, with the source cluster key split into
 * separate server and cluster id fields.
 */
package com.wellerix.migration.cma.core.transitions.event_logs;

import com.wellerix.migration.cma.commons.domain.State;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionCreationEventView {
    private Long transitionId;
    private String message;
    private State state;
    private Long sourceServerId;
    private String sourceClusterId;
}
