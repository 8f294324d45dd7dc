/*
 * Transactional service over HiveSreDefRepository that lists every SRE definition or looks one up
 * by code; HiveSreResource and HiveSreService resolve definitions through it.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreDef;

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

  @Transactional
  public HiveSreDef getHiveSreDef(Long sreCode) {
    // Returns null when no definition has this code, which loadHiveSreData checks before going on.
    return hiveSreDefRepository.findBySreCode(sreCode);
  }

}
