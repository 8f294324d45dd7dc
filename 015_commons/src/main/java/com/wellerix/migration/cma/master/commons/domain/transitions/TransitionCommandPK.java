/*
 * Holds the composite key of TransitionCommand; its field names and types match that entity's two
 * @Id fields, as the id class mapping requires.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionCommandPK implements Serializable {
    private Long transitionStepId;
    private Long commandId;
}
