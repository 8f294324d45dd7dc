package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequest;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;

import java.util.Collection;
import java.util.Set;

/**
 * One implementation serves one migration item role type. T is the path type of the locations it
 * resolves and creates.
 */
public interface StructureMappingProcessor<T extends DataLocationPath> {

    /**
     * Role type of the source items this processor handles.
     */
    StructureMappingRoleType getMigrationItemRoleType();

    /**
     * By default the target uses the same role type as the source. Override this only when a
     * mapping crosses role types.
     */
    default StructureMappingRoleType getTargetMigrationItemRoleType() {
        return getMigrationItemRoleType();
    }

    /**
     * Validates the list of new Source StructureMapping (NewStructureMappingRequest)
     * @param newStructureMappings New Structure Mappings
     */
    void validate(Collection<NewStructureMappingRequest> newStructureMappings);

    /**
     * Task of getting the Source Data Structure (Database, Hive Table etc) that is going to be mapped to a Target Structure
     * @param plan Migration Plan
     * @param newStructureMappings List of New StructureMapping
     * @return Structure Mapping result
     */
    StructureLocationResult<T> getSourceStructureLocations(Plan plan, Collection<NewStructureMappingRequest> newStructureMappings);

    /**
     * Task of creating the Target Structure (Database, Hive Table etc) that is going to be mapped to
     * @param plan Migration Plan
     * @param newStructureMappings List of New StructureMapping
     * @param sourceLocationResults List of Source Structure Mapping results
     * @return Structure Mapping result
     */
    StructureLocationResult<T> createTargetStructureLocations(Plan plan, Collection<NewStructureMappingRequest> newStructureMappings,
                                                              Collection<StructureLocationResult<? extends DataLocationPath>> sourceLocationResults);

    /**
     * Deletes the mapped target locations with the given ids
     */
    void deleteMappedTargetLocation(Set<Long> targetLocationIds);

    /**
     * Links mapped source and target locations
     * @param structureMappings StructureMappings whose locations are linked
     */
    void linkMappedLocations(Collection<StructureMapping> structureMappings);

    /**
     * Counterpart of linkMappedLocations for the same mappings.
     */
    void unlinkMappedLocations(Collection<StructureMapping> structureMappings);
}
