/*
 * Pairs a transition step id with a command id, and Lombok's @Data gives it the value equality a
 * composite key needs.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TransitionCommandPK implements Serializable {

    private Long transitionStepId;
    private Long commandId;
}
