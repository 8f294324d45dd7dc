/*
 * Composite key class for transition var history rows. Two keys are equal only when id,
 * transitionId and name all match.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of TransitionVarHistory: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionVarHistoryPK implements Serializable {
    /**
     * id alone does not identify a row under this key.
     */
    private Long id;
    private Long transitionId;
    private String name;
}
