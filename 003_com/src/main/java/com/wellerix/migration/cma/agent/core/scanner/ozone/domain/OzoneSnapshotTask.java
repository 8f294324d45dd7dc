/*
 * Holds one Ozone snapshot together with the managed cluster's key and a snapshot change event, so
 * the three can be passed around as a single value.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;

import lombok.Builder;
import lombok.Data;

/**
 * Lombok adds getters, setters, equals, hashCode, toString and a builder; fields left unset on the
 * builder stay null.
 */
@Data
@Builder
public class OzoneSnapshotTask {
    private OzoneSnapshot ozoneSnapshot;
    private ManagedClusterPK managedClusterId;
    private SnapshotChangeEvent snapshotChangeEvent;
}
