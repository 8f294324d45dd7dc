/*
 * Plain Lombok data holder that describes one managed cluster for display: its ids, view id,
 * server URL, type details, icons, status, platform and provider.
 */
package com.wellerix.migration.cma.master.core.managed_clusters;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ManagedClusterView {

    private Long serverId;
    private String clusterId;
    private String name;
    private String viewId;
    private String serverUrl;
    private String typeId;
    private String typeName;
    private String typeIcon;
    private String serverIcon;
    private String status;
    private String platform;
    private String provider;
}
