/*
 * Serves as HiveSre's composite id class; field names and types must match that entity's @Id
 * fields, and Lombok's equals and hashCode let JPA compare keys.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import java.io.Serializable;

import javax.persistence.Lob;

import lombok.Data;

import org.hibernate.annotations.Type;

@Data
public class HiveSrePK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private String dbName;
    private String tblName;
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String partition;
}
