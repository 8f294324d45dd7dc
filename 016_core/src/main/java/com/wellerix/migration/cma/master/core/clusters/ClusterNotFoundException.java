/*
 * Reports that a cluster lookup found nothing, with either a fixed message or one naming the
 * server and cluster ids.
 */
package com.wellerix.migration.cma.master.core.clusters;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ClusterNotFoundException extends NotFoundException {

	public ClusterNotFoundException() {
		super("Ambari cluster not found!!");
	}

	/**
	 * Used by ClusterProviderService when a composite-key lookup fails. A null serverId is
	 * formatted as "null" by %d.
	 */
	public ClusterNotFoundException(Long serverId, String clusterId) {
		super("Source cluster (id: %d, clusterId: %s) not found!".formatted(serverId, clusterId));
	}
}
