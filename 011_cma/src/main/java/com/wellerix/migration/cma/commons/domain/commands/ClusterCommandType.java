/*
 * Maps a command type row that links to its ClusterCommandClass through commandClassId.
 */
package com.wellerix.migration.cma.commons.domain.commands;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A kind of command (scan, collect, ...) offered for clusters, grouped by its command class.
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@Entity
public class ClusterCommandType {
    @Id
    private String id;
    private String name;
    /**
     * The writable column behind clusterCommandClass, so change this id to move the type to
     * another class.
     */
    private String commandClassId;

    /**
     * Read-only view of commandClassId, left out of equals, hashCode and toString.
     */
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    @ManyToOne
    @JoinColumn(name = "commandClassId", referencedColumnName = "id", insertable = false, updatable = false)
    private ClusterCommandClass clusterCommandClass;

    /**
     * No default, so these can stay null.
     */
    private Boolean disabled;
    private Boolean visible;
    private String description;
    private String shortDescription;
    /**
     * Builder.Default makes built instances start at false, not null.
     */
    @Builder.Default
    private Boolean withUserSettings = false;
}
