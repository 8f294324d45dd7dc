package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Entity representing a file or directory in a GitHub repository
 * at a specific branch and SHA.
 */
@Entity
@Table(name = "github_file",
    indexes = {
        @Index(columnList = "hashed_path"),
        @Index(columnList = "parent_id"),
        @Index(columnList = "cluster_id, server_id")
    })
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class GitHubFile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Cluster identifier
     */
    @Column
    private String clusterId;

    /**
     * Server identifier
     */
    @Column
    private Long serverId;

    /**
     * Hash of the file path for indexing
     */
    @Column(length = 64, nullable = false)
    private String hashedPath;

    /**
     * Full path of the file or directory in the repository
     */
    @Column(length = 4096)
    private String path;

    /**
     * Whether this entry is a directory
     */
    @Column
    private Boolean isDirectory;

    /**
     * File size
     */
    @Column
    private Long fileSize;

    /**
     * Git SHA of this file/directory
     */
    @Column
    private String sha;

    /**
     * Repository URL
     */
    @Column(length = 500)
    private String repoUrl;

    /**
     * Branch name
     */
    @Column
    private String branch;

    /**
     * Parent directory ID
     */
    @Column
    private Long parentId;

    @Enumerated(EnumType.STRING)
    @Column
    private MappingStatus mappingStatus;

    // Read-only view over parentId. Set parentId to change the link, because assigning parent
    // alone is never written.
    @ManyToOne
    @JoinColumn(name = "parentId", referencedColumnName = "id", insertable = false, updatable = false)
    private GitHubFile parent;

    /**
     * Computes hashedPath before insert and update
     */
    @PrePersist
    @PreUpdate
    void computeHashedPath() {
        // With a null path the hash is left as it was. The column is declared non-null, so a
        // path-less row needs hashedPath set by other means.
        if (path != null) {
            this.hashedPath = PathUtils.hashPath(path);
        }
    }

    /**
     * Get the cluster PK for this GitHub repository
     */
    public ClusterPK getClusterPK() {
        // Builds a new key from the two columns on each call, so changing the returned key does
        // not alter this entity.
        return ClusterPK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .build();
    }

    /**
     * Get the file name (last component of the path)
     */
    public String getFileName() {
        // Null and empty paths both give an empty name.
        if (path == null || path.isEmpty()) {
            return "";
        }
        int lastSlash = path.lastIndexOf('/');
        // For example, "src/main/App.java" gives "App.java" and "README" gives "README", while a
        // trailing slash as in "docs/" gives "".
        return lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
    }
}
