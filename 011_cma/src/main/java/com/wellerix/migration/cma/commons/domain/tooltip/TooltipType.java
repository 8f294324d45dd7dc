/*
 * The two tooltip kinds, stored by name in TooltipDefinition.
 */
package com.wellerix.migration.cma.commons.domain.tooltip;

public enum TooltipType {
    INFO,
    WARN
}
