/*
 * Serializable value holder grouping server id, cluster id, database, table and partition text;
 * @Data makes equals and hashCode compare all five fields.
 */
package com.wellerix.migration.cma.commons.domain.scan.data;

import jakarta.persistence.Column;

import java.io.Serializable;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Data
public class HiveSrePK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private String dbName;
    private String tblName;
    @Column(columnDefinition = "TEXT")
    private String partition;

    public HiveSrePK() {
    }
}
