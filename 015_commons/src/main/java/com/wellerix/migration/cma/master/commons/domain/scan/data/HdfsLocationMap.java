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
 * Maps a Hdfs location to a location of another file system in one version of a plan.
 */
@Getter
@Setter
@IdClass(HdfsLocationMapPK.class)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class HdfsLocationMap extends FSLocationMap {
	@Id
	private Long hdfsLocationId;
	@Id
	private Long planId;
	@Id
	private Integer planVersionNo;
}
