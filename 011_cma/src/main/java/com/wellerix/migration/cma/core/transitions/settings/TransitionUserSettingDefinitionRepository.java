/*
 * Spring Data JPA repository for transition user-setting definition rows, whose identity is the
 * composite TransitionUserSettingDefPK.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingDefPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionUserSettingDefinitionRepository
    extends JpaRepository<TransitionUserSettingDef, TransitionUserSettingDefPK> {
  /**
   * Spring Data derives this query from the method name, matching all three properties by
   * equality, and returns an empty list when no row matches.
   */
  List<TransitionUserSettingDef>
      findAllByTransitionTypeIdAndSourceClusterTypeAndTargetClusterType(
          TransitionTypes transitionTypeId, String sourceClusterType, String targetClusterType);
}
