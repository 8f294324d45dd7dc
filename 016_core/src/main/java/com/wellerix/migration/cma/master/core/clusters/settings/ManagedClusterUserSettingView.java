/*
 * Holds one cluster setting as a flat, mutable record, with Lombok generating accessors, equality,
 * a builder and both constructors.
 */
package com.wellerix.migration.cma.master.core.clusters.settings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ManagedClusterUserSettingView {
    private Long cmServerId;
    private String clusterId;
    private String key;
    private String value;
    private String label;
    private String tooltip;
    private String tooltipType;
    /**
     * These flags are primitives, so they start false when left unset, while the Integer fields
     * below stay null.
     */
    private boolean enabled;
    private boolean editable;
    private boolean visible;
    private Integer orderNo;
    private Integer groupNo;
    private String serviceName;
    private String displayType;
    private Integer size;
}
