/*
 * Composite key for TransitionUIFieldType; its field names and types must match that entity's @Id
 * fields, and @Data supplies the required equals and hashCode.
 */
package com.wellerix.migration.am2cm.server.transitions.fields;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Data
public class TransitionUIFieldTypePK implements Serializable {

    private Long transitionId;
    private String groupName;
    private String fieldTypeName;
}
