/*
 * Gives SnapshotChangeEvent persistence only the standard JpaRepository operations, keyed by a
 * Long id.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SnapshotChangeEventRepository extends JpaRepository<SnapshotChangeEvent, Long> {
}
