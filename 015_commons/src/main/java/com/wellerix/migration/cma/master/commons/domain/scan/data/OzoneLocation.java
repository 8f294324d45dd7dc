/*
 * JPA entity for an O3FS-discriminated location in the BaseLocation hierarchy, tied to a bucket
 * namespace and owning label versions, mapped locations and change events. Child rows point back
 * through their ozoneLocationId column. Deleting an OzoneLocation cascades removal to labels,
 * mappings and change events, while RM policies hold the link on their own side. Jackson skips
 * every collection.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.rm.OzoneRMPolicy;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Entity
@DiscriminatorValue(value = "O3FS")
public class OzoneLocation extends BaseLocation {
	
	// 冗余保存bucketNamespace表的id字段，方便进行关联查询
	private Long bucketNamespaceId;

	/**
	 * Read-only view of bucketNamespaceId, so change the id field to relink. ManyToOne loads
	 * eagerly by default.
	 */
	@ManyToOne
	@JoinColumn(name = "bucketNamespaceId", referencedColumnName = "id", insertable = false, updatable = false)
	private BucketNamespace bucketNamespace;
	
	/**
	 * Unidirectional and joined on the label table's ozoneLocationId, which is not written from
	 * here, so label rows must set it themselves.
	 */
	@JsonIgnore
	@OneToMany(cascade = CascadeType.REMOVE)
	@JoinColumn(name = "ozoneLocationId", referencedColumnName = "id", insertable = false, updatable = false)
	Set<OzoneLocationLabels> labelVersions;

	/**
	 * Inverse side of OzoneRMPolicy.locations, so only changes made on the policy side are stored.
	 */
	@JsonIgnore
	@ManyToMany(mappedBy = "locations")
	private List<OzoneRMPolicy> rmPolicies;

	@JsonIgnore
	@OneToMany(cascade = CascadeType.REMOVE)
	@JoinColumn(name = "ozoneLocationId", referencedColumnName = "id", insertable = false, updatable = false)
	Set<OzoneLocationMap> mappedLocations;
	
	// 1个OzoneLocation，对应【若干】变更事件，因此这里为OneToMany；@JsonIgnore 防止jackson序列化时，自动序列化此变量
	@JsonIgnore
	@OneToMany(mappedBy =  "ozoneLocation", cascade = CascadeType.REMOVE,  orphanRemoval = true,fetch =FetchType.LAZY)
	private List<OzoneLocationChangeEvent> ozoneLocationChangeEvents;


	@Override
	public String toString() {
		// Printing the collections may trigger lazy loading, which needs an open session.
		// rmPolicies is left out.
		return "OzoneLocation(bucketNamespaceId=" + bucketNamespaceId + ", bucketNamespace=" + bucketNamespace
			+ ", labelVersions=" + labelVersions + ", mappedLocations=" + mappedLocations
			+ ", ozoneLocationChangeEvents=" + ozoneLocationChangeEvents+ ")";
	}
}
