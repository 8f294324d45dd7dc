/*
 * Lists the two tooltip kinds, which TooltipDefinition stores by name.
 */
package com.wellerix.migration.cma.master.commons.domain.tooltip;

public enum TooltipType {
  INFO, WARN
}
