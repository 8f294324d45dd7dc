/*
 * Pairs a structure mapping with the ID and version number of a label, and combines the two into a
 * composite label-version key on request.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;

public record StructureMappingWithLabelVersion(StructureMapping structureMapping,
                                               Long labelId,
                                               Integer labelVersionNo) {
    /**
     * Builds a new key from the two fields on each call; either part may be null, since neither is
     * checked.
     */
    public LabelVersionPK labelVersionId() {
        return new LabelVersionPK(this.labelId, this.labelVersionNo);
    }
}
