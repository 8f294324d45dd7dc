/*
 * Composite key for TransitionTypeSourceClusterDefinition; its two fields must match that entity's
 * @Id fields by name and type, and @Data provides equals and hashCode.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;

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
public class TransitionTypeSourceClusterDefinitionPK implements Serializable {

    private TransitionTypes transitionTypeId;
    private String sourceClusterType;
}
