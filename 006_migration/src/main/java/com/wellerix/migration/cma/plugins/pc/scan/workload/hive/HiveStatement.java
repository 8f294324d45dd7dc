package com.wellerix.migration.cma.plugins.pc.scan.workload.hive;

import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFile;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.hibernate.annotations.Type;

/**
 * One statement instance found within a Hive HQL file during a PC scan.
 * <p>
 * Composite primary key is provided by the {@link HiveStatementPK} class and consists of (server id, cluster id,
 * source file path, statement). The last part is required to store multiple statement entries for the same file.
 * <p>
 * A read-only many-to-one relationship with the {@link HiveSQLFile} entity is mapped over the shared key columns.
 */
@Entity
@IdClass(HiveStatementPK.class)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class HiveStatement {

    // Composite primary key

    /** Source server id */
    @Id
    private Long sourceServerId;

    /** Source cluster id */
    @Id
    private String sourceClusterId;

    /** Path to the related HQL file */
    @Id
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String path;

    /** A single statement found within the source file */
    @Id
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String statement;

    /**
     * Any validation errors found in statement
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String errorMessage;

    /**
     * Manual many-to-one mapping with {@link HiveSQLFile} via a join on (server id, cluster id, source file)
     */
    @ManyToOne
    @JoinColumns({
            // These columns are already written through the @Id fields, so the join is read-only.
            // Without insertable/updatable false the same columns would be mapped twice. Setting
            // hiveSQLFile never changes the stored key; the file link follows from sourceServerId,
            // sourceClusterId and path alone.
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
            @JoinColumn(name = "path", referencedColumnName = "path", insertable = false, updatable = false)
    })
    private HiveSQLFile hiveSQLFile;
}
