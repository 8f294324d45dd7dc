/*
 * Maps a JPA entity for one row per Hive table partition, identified by server id, cluster id,
 * database, table and partition together, with a text path as its only non-key column.
 * Table-per-class inheritance gives each subclass its own table repeating these columns.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;

import lombok.Data;

import org.hibernate.annotations.Type;

@Data
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
@Entity
@IdClass(HiveSrePK.class)
public class HiveSre {
    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    private String dbName;
    @Id
    private String tblName;
    /**
     * Partition is part of the key yet stored as unbounded text, so its mapping must stay
     * identical in HiveSrePK.
     */
    @Id
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String partition;
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String path;

}
