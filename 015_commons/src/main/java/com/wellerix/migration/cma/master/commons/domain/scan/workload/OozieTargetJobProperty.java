/*
 * JPA entity that stores one key/value property of a job, identified by the same server, cluster
 * and path-hash key as a job definition plus the property key. One path can therefore hold many
 * properties. The hash is again derived from the full path before each write.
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
@IdClass(OozieTargetJobPropertyPK.class)
@Builder
public class OozieTargetJobProperty {
    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    private Long targetServerId;
    @Id
    private String targetClusterId;
    @Id
    @Column(length = 64)
    private String hashedPath;
    @Column(length = 4096)
    private String path;
    /**
     * Because the key is part of the identity, two properties with the same key on the same path
     * resolve to one row.
     */
    @Id
    @Column(name = "property_key", length = 250)
    private String key;
    @Column(columnDefinition = "TEXT", name = "property_value")
    private String value;

    /**
     * Same hook as in OozieTargetJobDefinition, so properties and definitions for the same path
     * share the same hashed key.
     */
    @PrePersist
    @PreUpdate
    void computeHashedPath() {
        this.hashedPath = PathUtils.hashPath(this.path);
    }

}
