/*
 * Composite key whose fields must match the entity's @Id fields by name and type; @Data supplies
 * the value-based equals and hashCode that JPA key lookups compare.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of OozieFormattedJobDefinition: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieFormattedJobDefinitionPK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private String path;
}
