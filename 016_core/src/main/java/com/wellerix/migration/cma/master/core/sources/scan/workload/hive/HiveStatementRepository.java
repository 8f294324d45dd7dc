/*
 * Spring Data JPA repository for HiveStatement entities, keyed by HiveStatementPK, with only the
 * inherited CRUD and paging methods.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveStatement;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveStatementPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveStatementRepository extends JpaRepository<HiveStatement, HiveStatementPK> {

}
