/*
 * Composite identifier for PlanVersion, and its fields must match that entity's @Id fields.
 * Lombok's @Data supplies equals and hashCode over both fields.
 */
package com.wellerix.migration.cma.master.commons.domain.plans;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PlanVersionPK implements Serializable {
    private Long planId;
    private Integer planVersionNo;
}
