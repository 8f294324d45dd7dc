/*
 * A Lombok data holder sent by the endpoints. It joins a setting's identity and value with its
 * definition's display metadata, and it can be built with the builder or through either
 * constructor.
 */
package com.wellerix.migration.cma.agent.core.clusters.settings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ManagedClusterUserSettingView {

    private Long serverId;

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
