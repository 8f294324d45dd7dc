/*
 * Key of a transition's copy of a job definition; to look one up by id, set hashedPath to
 * PathUtils.hashPath of its path.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of OozieTransitionJobDefinition: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieTransitionJobDefinitionPK implements Serializable {
    private Long transitionId;
    private String hashedPath;
}
