package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.rm.HdfsRMPolicy;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;

import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A scanned HDFS file or directory, stored in fs_location with storageProtocolType HDFS.
 */
@Getter
@Setter
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Entity
@DiscriminatorValue(value = "HDFS")
public class HdfsLocation extends BaseLocation {

	/**
	 * The id of the nearest snapshottable directory above this location (itself when it is
	 * snapshottable), or null when there is none.
	 */
	private Long snapshottableParentId;

	/**
	 * Whether snapshots can be taken of this directory.
	 */
	private Boolean snapshottable;

	/**
	 * Deleting this location also deletes its label versions; this side never writes their join
	 * column.
	 */
	@JsonIgnore
	@OneToMany(cascade = CascadeType.REMOVE)
	@JoinColumn(name = "hdfsLocationId", referencedColumnName = "id", insertable = false, updatable = false)
	Set<HdfsLocationLabels> labelVersions;

	/**
	 * Inverse side; the owning mapping lives in HdfsRMPolicy.locations.
	 */
	@JsonIgnore
	@ManyToMany(mappedBy = "locations")
	private List<HdfsRMPolicy> rmPolicies;

	@JsonIgnore
	@OneToMany(cascade = CascadeType.REMOVE)
	@JoinColumn(name = "hdfsLocationId", referencedColumnName = "id", insertable = false, updatable = false)
	Set<HdfsLocationMap> mappedLocations;

	@JsonIgnore
	@OneToMany(mappedBy = "hdfsLocation", cascade = CascadeType.REMOVE, orphanRemoval = true, fetch = FetchType.LAZY)
	private List<HdfsLocationChangeEvent> hdfsLocationChangeEvents;

	@Override
	public String toString() {
		// The lazy collections are left out so printing needs no open persistence context.
		return "HdfsLocation(id=" + getId() + ", path=" + getPath() + ", snapshottableParentId=" + snapshottableParentId + ")";
	}
}
