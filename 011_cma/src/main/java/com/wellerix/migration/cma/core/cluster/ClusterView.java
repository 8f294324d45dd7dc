/*
 * Mutable Lombok data holder describing one cluster for display, with server id and URL, cluster
 * and view ids, type details and icons, status, platform and provider; equality compares every
 * field.
 */
package com.wellerix.migration.cma.core.cluster;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@Builder
@ToString
@Setter
@Getter
public class ClusterView {
    private Long serverId;
    private String clusterId;
    private String name;
    private String viewId;
    private String serverUrl;
    private String typeId;
    private String typeName;
    private String typeIcon;
    private String serverIcon;
    private String type;
    private String status;
    private String platform;
    private String provider;

}
