/*
 * Provides Spring Data JPA storage for JobCommandResult records keyed by JobCommandResultPK.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResult;
import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResultPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface JobCommandResultRepository extends JpaRepository<JobCommandResult, JobCommandResultPK> {
}
