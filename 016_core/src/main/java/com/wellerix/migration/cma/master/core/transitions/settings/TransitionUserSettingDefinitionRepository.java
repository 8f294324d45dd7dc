/*
 * Spring Data JPA repository for stored transition user-setting definitions, keyed by a composite
 * of setting key, transition type and source and target cluster types.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDefPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionUserSettingDefinitionRepository extends JpaRepository<TransitionUserSettingDef, TransitionUserSettingDefPK> {

    /**
     * Derived query that matches the transition type, source cluster type and target cluster type
     * by equality and returns every setting stored for that combination. It returns an empty list
     * when nothing matches.
     */
    List<TransitionUserSettingDef> findAllByTransitionTypeIdAndSourceClusterTypeAndTargetClusterType(TransitionTypes transitionTypeId,
                                                                                                     String sourceClusterType,
                                                                                                     String targetClusterType);

}
