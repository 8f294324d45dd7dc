package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Transient;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A Hive SQL script that an Oozie workflow runs. analyzed is not stored: queries fill it with
 * whether the script was found (and so analyzed) among the scanned Hive SQL files.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(OozieHiveSqlPath.OozieHiveSqlPathPK.class)
public class OozieHiveSqlPath {
    @Id
    private Long serverId;
    @Id
    private String clusterId;
    @Id
    @Column(length = 4096)
    private String workflowPath;
    @Id
    @Column(length = 4096)
    private String hiveSqlPath;

    @Column(length = 64)
    private String workflowHashedPath;

    @Transient
    private Boolean analyzed;

    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
            @JoinColumn(name = "workflowHashedPath", referencedColumnName = "hashedPath", insertable = false, updatable = false)
    })
    @ToString.Exclude
    private OozieJobDefinition oozieJobDefinition;

    /**
     * The form a query builds: the key fields and whether the script file was analyzed.
     */
    public OozieHiveSqlPath(Long serverId, String clusterId, String workflowPath, String hiveSqlPath,
                            Boolean analyzed) {
        this.serverId = serverId;
        this.clusterId = clusterId;
        this.workflowPath = workflowPath;
        this.hiveSqlPath = hiveSqlPath;
        this.analyzed = analyzed;
    }

    @PrePersist
    @PreUpdate
    void computeHashedPath() {
        this.workflowHashedPath = PathUtils.hashPath(this.workflowPath);
    }

    /**
     * Composite id of OozieHiveSqlPath.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OozieHiveSqlPathPK implements Serializable {
        private Long serverId;
        private String clusterId;
        private String workflowPath;
        private String hiveSqlPath;
    }
}
