/*
 * Composite id class named by @IdClass on TransitionUIFieldType; its field names and types must
 * match that entity's three @Id fields, and the value-based equals and hashCode from @Data let JPA
 * look up identities.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TransitionUIFieldTypePK implements Serializable {

    private   Long transitionId;
    private   String groupName;
    private   String fieldTypeName;

}
