/*
 * A Spring application event that carries one plan version key, the structure mappings that were
 * deleted and those that were added. Listeners read these through the Lombok getters; the lists
 * are stored as given.
 */
package com.wellerix.migration.cma.master.core.configurations;

import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersionPK;
import com.wellerix.migration.cma.master.core.mapping.model.AddStructureMappingResult;
import com.wellerix.migration.cma.master.core.mapping.model.DeleteStructureMappingResult;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class UpdateWorkloadConfiguration extends ApplicationEvent {

    private final PlanVersionPK planVersionPK;

    private final List<DeleteStructureMappingResult> deletedMappings;

    private final List<AddStructureMappingResult> addedMappings;

    /**
     * The builder goes through this constructor, so source must be set; ApplicationEvent rejects a
     * null source.
     */
    @Builder
    public UpdateWorkloadConfiguration(Object source,
                                       PlanVersionPK planVersionPK,
                                       List<DeleteStructureMappingResult> deletedMappings,
                                       List<AddStructureMappingResult> addedMappings) {
        super(source);
        this.planVersionPK = planVersionPK;
        this.deletedMappings = deletedMappings;
        this.addedMappings = addedMappings;
    }
}
