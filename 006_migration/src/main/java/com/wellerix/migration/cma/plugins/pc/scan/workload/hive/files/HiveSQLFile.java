/*
 * Maps one row of HIVE_SQL_FILE: a SQL file's path, working file path and text, keyed by source
 * server id, source cluster id and path through the HiveSQLFilePK id class. Labels are loaded
 * eagerly from the MasterTableLabel side that owns the many-to-many, while statements form a lazy
 * inverse one-to-many owned by HiveStatement's hiveSQLFile field.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files;

import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabel;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.HiveStatement;

import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.minidev.json.annotate.JsonIgnore;

import org.hibernate.annotations.Type;

@Entity
@Builder
@Getter
@Setter
@ToString
@IdClass(HiveSQLFilePK.class)
@Table(name = "HIVE_SQL_FILE")
public class HiveSQLFile {
    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String path;
    @Lob
    @Type(type="org.hibernate.type.TextType")
    private String workingFilePath;
    @Lob
    @Type(type="org.hibernate.type.TextType")
    private String content;

    @JsonIgnore
    @ManyToMany(mappedBy = "hiveSQLFiles", fetch = FetchType.EAGER)
    Set<MasterTableLabel> labels;

    /**
     * Left out of toString so that printing a file does not load the lazy statement list.
     */
    @JsonIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "hiveSQLFile")
    List<HiveStatement> hiveStatements;

    public HiveSQLFile(Long sourceServerId, String sourceClusterId, String path, String workingFilePath, String content, Set<MasterTableLabel> labels, List<HiveStatement> hiveStatements) {
        this.sourceServerId = sourceServerId;
        this.sourceClusterId = sourceClusterId;
        this.path = path;
        this.workingFilePath = workingFilePath;
        this.content = content;
        this.labels = labels;
        this.hiveStatements = hiveStatements;
    }

    public HiveSQLFile() {
    }
}
