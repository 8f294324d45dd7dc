/*
 * Composite key class for MetadataMapping; its field names mirror the entity's @Id fields, and
 * Lombok @Data supplies value equality and hashing over all four.
 */
package com.wellerix.migration.cma.master.commons.domain.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public @Data @Builder class MetadataMappingPK implements Serializable {
    private Long planId;
    private Integer planVersionNo;
    private MetadataMappingRoleType sourceRoleType;
    private Long sourceEntityId;
}
