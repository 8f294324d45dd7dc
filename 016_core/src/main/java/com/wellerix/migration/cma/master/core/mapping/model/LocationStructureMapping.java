/*
 * Pairs a structure mapping's primary key with a location ID.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingPK;

public record LocationStructureMapping(StructureMappingPK structureMappingId, Long locationId){ }
