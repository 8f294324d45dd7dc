package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.cma.commons.domain.targets.UserSettingDef;
import com.wellerix.migration.cma.commons.domain.targets.UserSettingDefPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data repository for stored user-setting definitions keyed by UserSettingDefPK; the
 * finder's name is parsed into a query matching both transition type and source cluster type
 * exactly.
 */
public interface UserSettingDefinitionRepository extends JpaRepository<UserSettingDef, UserSettingDefPK> {

  List<UserSettingDef> findAllByTransitionTypeIdAndSourceClusterType(TransitionTypes transitionTypeId,
                                                                     String sourceClusterType);

}
