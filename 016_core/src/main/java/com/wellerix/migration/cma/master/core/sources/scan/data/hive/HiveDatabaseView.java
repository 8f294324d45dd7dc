/*
 * Lombok data holder for one Hive database: its name, location URI, owner and owner type, tagged
 * with server and cluster ids.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class HiveDatabaseView {
    private Long id;
    private String databaseName;
    private String locationUri;
    private String owner;
    private String ownerType;
    private Long serverId;
    private String clusterId;
}
