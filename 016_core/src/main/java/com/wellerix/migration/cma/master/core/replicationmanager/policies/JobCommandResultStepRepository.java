/*
 * Provides Spring Data JPA storage for JobCommandResultStep records keyed by
 * JobCommandResultStepPK.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResultStep;
import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResultStepPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface JobCommandResultStepRepository extends JpaRepository<JobCommandResultStep, JobCommandResultStepPK> {
}
