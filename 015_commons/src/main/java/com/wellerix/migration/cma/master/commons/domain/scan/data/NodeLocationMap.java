/*
 * JPA entity extending FSLocationMap, keyed by node location id, plan id and plan version number
 * together, with NodeLocationMapPK as its id class.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@IdClass(NodeLocationMapPK.class)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class NodeLocationMap extends FSLocationMap {
	/**
	 * These three Id fields must match NodeLocationMapPK's fields by name and type for the IdClass
	 * mapping to resolve.
	 */
	@Id
	private Long nodeLocationId;

	@Id
	private Long planId;

	@Id
	private Integer planVersionNo;
}
