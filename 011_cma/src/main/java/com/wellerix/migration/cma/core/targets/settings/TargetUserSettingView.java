/*
 * Holds one setting's key and value for a server and cluster, plus display metadata; Lombok
 * generates accessors, equality and a builder.
 */
package com.wellerix.migration.cma.core.targets.settings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder needs the all-args constructor, which Lombok omits once a no-args one is declared.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetUserSettingView {

    private Long cmServerId;

    private String clusterId;

    private String key;

    private String value;

    private String label;

    private String tooltip;

    private String tooltipType;

    private boolean enabled;

    private boolean editable;

    private boolean visible;

    private Integer orderNo;

    private Integer groupNo;

    private String serviceName;

    private String displayType;

    private Integer size;
}
