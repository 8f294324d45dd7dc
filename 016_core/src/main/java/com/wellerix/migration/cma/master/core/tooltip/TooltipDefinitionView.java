/*
 * Holds one tooltip entry as read from YAML, made of tooltipId, type and mdText; the builder sets
 * type to INFO unless one is given.
 */
package com.wellerix.migration.cma.master.core.tooltip;

import com.wellerix.migration.cma.master.commons.domain.tooltip.TooltipType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TooltipDefinitionView {
    private String tooltipId;
    @Builder.Default
    private TooltipType type = TooltipType.INFO;
    private String mdText;
}
