/*
 * Mutable data holder for a tooltip's id, type and mdText, with Lombok accessors, constructors and
 * a builder.
 */
package com.wellerix.migration.cma.core.tooltip;

import com.wellerix.migration.cma.commons.domain.tooltip.TooltipType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * View class for tooltip definitions.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TooltipDefinitionView {

    private String tooltipId;
    /**
     * A builder call that never sets type produces INFO here instead of null.
     */
    @Builder.Default
    private TooltipType type = TooltipType.INFO;
    private String mdText;
}
