/*
 * Pairs a metadata mapping with the ID and version number of a label.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;

public record MetadataMappingWithLabelVersion(MetadataMapping metadataMapping, Long labelId, Integer labelVersionNo) {

  /**
   * Builds a new composite key from both label fields on each call.
   */
  public LabelVersionPK labelVersionId() {
    return new LabelVersionPK(labelId, labelVersionNo);
  }

}
