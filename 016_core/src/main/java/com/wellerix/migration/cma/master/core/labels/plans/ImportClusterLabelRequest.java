/*
 * Request body with the ids of cluster labels to import into a plan; Lombok generates accessors,
 * builder, equality and both constructors.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter
@EqualsAndHashCode
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ImportClusterLabelRequest {
    private List<Long> clusterLabelIds;
}
