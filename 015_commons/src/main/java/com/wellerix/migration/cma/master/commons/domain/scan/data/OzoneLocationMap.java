package com.wellerix.migration.cma.master.commons.domain.scan.data;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Maps a Ozone location to a location of another file system in one version of a plan.
 */
@Getter
@Setter
@IdClass(OzoneLocationMapPK.class)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class OzoneLocationMap extends FSLocationMap {
	@Id
	private Long ozoneLocationId;
	@Id
	private Long planId;
	@Id
	private Integer planVersionNo;
}
