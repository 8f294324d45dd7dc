/*
 * Enum of cluster types, each tagged with a ClusterLocationType, plus a lookup by exact constant
 * name that returns null when nothing matches.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
public enum ClusterTypeId {
	CDH6(ClusterLocationType.ONPREM),
	CDH5(ClusterLocationType.ONPREM),
	CDP_PVC_BASE(ClusterLocationType.ONPREM),
	@Deprecated CDP_PVC(ClusterLocationType.ONPREM),
	@Deprecated CDP_PC(ClusterLocationType.CLOUD),
    DE_PVC_BASE(ClusterLocationType.ONPREM),
	GIT_PVC_BASE(ClusterLocationType.ONPREM);

	@Getter private final ClusterLocationType clusterLocationType;

	ClusterTypeId(ClusterLocationType clusterLocationType) {
		this.clusterLocationType = clusterLocationType;
	}

	public static ClusterTypeId fromString(String id) {
		// Blank input, including null or "  ", returns null at once; other input must match a name
		// exactly, so "cdh6" or " CDH6" also gives null.
		if (StringUtils.isBlank(id)) {
			return null;
		}

		for (ClusterTypeId clusterTypeId : ClusterTypeId.values()) {
			if (StringUtils.equals(clusterTypeId.name(), id)) {
				return clusterTypeId;
			}
		}
		return null;
	}
}
