/*
 * Enum of cluster type classes with a lookup that maps an exact constant name to its value, or
 * null.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import org.apache.commons.lang3.StringUtils;

public enum ClusterTypeClassId {
	CDH,
	CDP_PVC_BASE,
	CDP_PVC,
	CDP_PC,
    DE_PVC_BASE,
	GIT_PVC_BASE;

	public static ClusterTypeClassId fromString(String id) {
		for (ClusterTypeClassId clusterTypeClassId : ClusterTypeClassId.values()) {
			// Case-sensitive and untrimmed: null or "cdh" gives null, not valueOf's exception.
			if (StringUtils.equals(clusterTypeClassId.name(), id)) {
				return clusterTypeClassId;
			}
		}
		return null;
	}

    public static boolean isValidClusterTypeClassId(String id) {
        return fromString(id) != null;
    }
}
