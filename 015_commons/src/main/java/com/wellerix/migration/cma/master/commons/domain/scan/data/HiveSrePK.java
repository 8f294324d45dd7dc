/*
 * Serializable holder for a five-part key; Lombok @Data generates the field-based equals and
 * hashCode used to compare keys.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class HiveSrePK implements Serializable {

    private Long serverId;
    private String clusterId;
    private String dbName;
    private String tblName;
    private String partition;
}
