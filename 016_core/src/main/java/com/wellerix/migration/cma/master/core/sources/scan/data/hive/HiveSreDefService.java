/*
 * Thin transactional wrapper over the SRE definition repository that lists every definition or
 * fetches one by its code.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreDef;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveSreDefService {
    private final HiveSreDefRepository hiveSreDefRepository;

    public HiveSreDefService(final HiveSreDefRepository hiveSreDefRepository) {
        this.hiveSreDefRepository = hiveSreDefRepository;
    }

    /**
     * findAll loads all definitions with no paging or ordering, inside a read-only transaction.
     */
    @Transactional(readOnly = true)
    public List<HiveSreDef> getHiveSreDefs() {
        return hiveSreDefRepository.findAll();
    }

    /**
     * Passes the code straight to the derived query, so an unknown code gives null rather than an
     * exception.
     */
    @Transactional
    public HiveSreDef getHiveSreDef(Long sreCode) {
        return hiveSreDefRepository.findBySreCode(sreCode);
    }
}
