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

/**
 * A transition's own copy of an Oozie job definition (the workflow or coordinator XML), which the
 * transition rewrites for the target. The key is the transition and the hash of the path.
 */
@Entity
@IdClass(OozieTransitionJobDefinitionPK.class)
@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class OozieTransitionJobDefinition {

    /**
     * Named explicitly: TransitionLabelData joins on transition_id.
     */
    @Id
    @Column(name = "transition_id")
    private Long transitionId;

    @Id
    @Column(length = 64)
    private String hashedPath;

    @Column(length = 4096)
    private String path;

    @Column(columnDefinition = "TEXT")
    private String definition;

    @PrePersist
    @PreUpdate
    void computeHashedPath() {
        hashedPath = PathUtils.hashPath(path);
    }
}
