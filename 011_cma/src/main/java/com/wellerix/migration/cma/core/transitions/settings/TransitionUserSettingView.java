/*
 * The value is kept as a string whatever its display type; the boolean flags read false when
 * unset.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user setting of a transition with the display data of its definition.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionUserSettingView {
    private Long transitionId;
    private String key;
    private String value;
    private String label;
    private String tooltip;
    private String tooltipType;
    private boolean editable;
    private boolean visible;
    /**
     * Boxed integers, so a setting without an order, group or size has null rather than 0.
     */
    private Integer orderNo;
    private Integer groupNo;
    private String serviceName;
    private String displayType;
    private Integer size;
}
