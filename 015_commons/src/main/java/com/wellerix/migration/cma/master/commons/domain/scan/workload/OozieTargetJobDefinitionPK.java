/*
 * Composite key class for OozieTargetJobDefinition; @IdClass requires these field names and types
 * to match the entity's @Id fields, and @Data supplies the equals and hashCode used to compare
 * keys.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class OozieTargetJobDefinitionPK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private Long targetServerId;
    private String targetClusterId;
    private String hashedPath;
}
