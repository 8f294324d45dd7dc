/*
 * Spring Data JPA CRUD access to BaseSnapshot entities keyed by Long id.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BaseSnapshotRepository extends JpaRepository<BaseSnapshot, Long> {
}
