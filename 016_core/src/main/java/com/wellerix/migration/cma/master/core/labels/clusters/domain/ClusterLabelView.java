/*
 * Describes a cluster label itself, without versions or assigned items: its id, name, color and
 * owning cluster. Lombok's @Data adds getters, setters, equals, hashCode and toString, and
 * @Builder together with both constructors lets callers create it either way.
 */
package com.wellerix.migration.cma.master.core.labels.clusters.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "A label that can be applied to various entities within a managed cluster.")
public class ClusterLabelView {
	
	private Long id;
	/**
	 * This is the same 1 to 2048 character rule as the name in ClusterLabelVersionView, so both
	 * views accept and reject the same names.
	 */
	@NotNull
	@Size(min = 1, max = 2048, message = "Name can't be longer than 2048")
	@Schema(description = "The name of the label.")
	private String name;
	@Schema(description = "Color associated with the label, represented as a hex code (e.g., #FF5733).")
	private String color;
	@Schema(description = "The identifier of the managed cluster to which this label belongs.")
	private ManagedClusterPK managedClusterId;

}
