package com.wellerix.migration.cma.core.targets.settings;

import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingDef;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingDefPK;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository of Target (Cluster) User Setting Definitions.
 *
 */
public interface TargetUserSettingDefinitionRepository extends JpaRepository<TargetUserSettingDef, TargetUserSettingDefPK> {


  /**
   * Load all the Target User Setting Definitions for the target type.
   * @param targetTypeId the target type ID
   * @return the list of Target User Setting Definitions
   */
  List<TargetUserSettingDef> findAllByTargetTypeId(TargetTypeId targetTypeId);
}
