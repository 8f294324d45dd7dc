/*
 * JPA entity that stores one job definition text per path, for each pairing of a target server and
 * cluster with a source server and cluster. The path can run to 4096 characters, so the composite
 * key uses a 64-character hash of it instead. That hash is recomputed from the path before every
 * insert and update.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@IdClass(OozieTargetJobDefinitionPK.class)
@Builder
public class OozieTargetJobDefinition {
    @Id
    private Long targetServerId;
    @Id
    private String targetClusterId;
    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    @Column(length = 64)
    private String hashedPath;
    @Column(length = 4096)
    private String path;
    @Column(columnDefinition = "TEXT")
    private String definition;

    /**
     * Runs before both insert and update, so a changed path also changes the key column; any
     * hashedPath set by hand is overwritten.
     */
    @PrePersist
    @PreUpdate
    void computeHashedPath() {
        this.hashedPath = PathUtils.hashPath(this.path);
    }

}
