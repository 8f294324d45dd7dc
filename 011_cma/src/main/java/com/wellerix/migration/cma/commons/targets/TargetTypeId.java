/*
 * Supported target types, with a lookup from their exact names.
 */
package com.wellerix.migration.cma.commons.targets;

import org.apache.commons.lang3.StringUtils;

public enum TargetTypeId {
  CDP_PVC_BASE,
  CDP_PVC,
  CDP_PC;

  /**
   * Case-sensitive exact name match; an unknown or null id returns null instead of throwing.
   */
  public static TargetTypeId getTargetTypeId(final String id) {
    for (final TargetTypeId targetTypeId : TargetTypeId.values()) {
      if (StringUtils.equals(targetTypeId.name(), id)) {
        return targetTypeId;
      }
    }
    return null;
  }
}
