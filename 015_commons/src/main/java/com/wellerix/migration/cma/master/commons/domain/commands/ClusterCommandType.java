package com.wellerix.migration.cma.master.commons.domain.commands;

import com.wellerix.migration.cma.master.commons.domain.ExecutorType;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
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
    private String commandClassId;

    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    @ManyToOne
    @JoinColumn(name = "commandClassId", referencedColumnName = "id", insertable = false, updatable = false)
    private ClusterCommandClass clusterCommandClass;

    private Boolean disabled;
    private Boolean visible;
    private String description;
    private String shortDescription;
    @Builder.Default
    private Boolean withUserSettings = false;
    /**
     * Runs the command: an ansible playbook or Java code on the master or agent.
     */
    @Enumerated(EnumType.STRING)
    private ExecutorType executor;
    /**
     * The command is offered only on clusters that run a service of this type; null offers it on
     * every cluster.
     */
    private String whenService;
    private String inventoryDefinitionPath;
    private String varsDefinitionPath;
    private String settingsDefinitionPath;
}
