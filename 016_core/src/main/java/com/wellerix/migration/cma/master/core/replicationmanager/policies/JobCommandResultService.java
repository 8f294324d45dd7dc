/*
 * Stores command results, each in its own transaction, and logs how many steps each result
 * carries.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResult;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Service
@Slf4j
public class JobCommandResultService {

    private final JobCommandResultRepository jobCommandResultRepository;
    private final JobCommandResultStepRepository jobCommandResultStepRepository;

    /**
     * REQUIRES_NEW suspends any caller transaction, so this save commits on its own even if the
     * caller later rolls back.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void saveJobCommandResult(JobCommandResult jobCommandResult) {
        jobCommandResultRepository.saveAndFlush(jobCommandResult);
        // A null step list is logged as 0 steps rather than failing.
        log.debug("Successfully saved CM command response {} with {} steps", jobCommandResult.getId(), Optional.ofNullable(jobCommandResult.getJobCommandResultSteps()).map(List::size).orElse(0));
    }
}
