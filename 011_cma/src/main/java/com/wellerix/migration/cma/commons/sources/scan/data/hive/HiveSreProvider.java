package com.wellerix.migration.cma.commons.sources.scan.data.hive;

import org.springframework.transaction.annotation.Transactional;

/**
 * Reads Hive SRE results from a file under a transition, within a transaction.
 */
public interface HiveSreProvider {

    /**
     *
     * @param transitionId Id of the transition
     * @param fileName Name of the file under transitionId
     * @return HiveSreResponse populated with values from the file
     */
    @Transactional
    HiveSreResponse loadHiveSreData(Long transitionId, String fileName);

}
