/*
 * Thin service over HiveSreDefRepository that reads SRE definitions inside Spring transactions,
 * either all at once or one by its code.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreDef;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveSreDefService {

    private final HiveSreDefRepository hiveSreDefRepository;

    public HiveSreDefService(HiveSreDefRepository hiveSreDefRepository) {
        this.hiveSreDefRepository = hiveSreDefRepository;
    }

    @Transactional(readOnly = true)
    public List<HiveSreDef> getHiveSreDefs() {
        return hiveSreDefRepository.findAll();
    }

    /**
     * Returns null when no definition has this code; Spring Data throws if more than one row
     * matches.
     */
    @Transactional
    public HiveSreDef getHiveSreDef(Long sreCode) {
        return hiveSreDefRepository.findBySreCode(sreCode);
    }
}
