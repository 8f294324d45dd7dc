/*
 * Composite key of three fields: server, cluster and hashed path. Lombok @Data gives equals and
 * hashCode over all three, so keys compare by value.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class HiveSQLFilePK implements Serializable {

    private Long    serverId;
    private String  clusterId;
    private String  hashedPath;

}
