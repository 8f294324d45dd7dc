package com.wellerix.migration.cma.commons.domain.commands;

import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * One run of a cluster command (on a source or a target cluster): its state and command on top
 * of the process and log columns of CommandExecution. The subclasses tell which cluster it ran on.
 */
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "clusterClass", discriminatorType = DiscriminatorType.STRING)
public abstract class ClusterCommandExecution extends CommandExecution {

    private String commandType;

    @Enumerated(EnumType.STRING)
    private ClusterCommandExecutionState state;

    @Column(columnDefinition = "TEXT")
    private String command;

    private String inventoryFilePath;

    private String extraVarsFilePath;

    /**
     * JSON object of string values given to the command.
     */
    @Column(columnDefinition = "TEXT")
    private String vars;

    private LocalDateTime startDateTime;

    private LocalDateTime endDateTime;

    /**
     * The type of the cluster the command ran on (source type or target type).
     */
    public abstract String getClusterTypeId();

    /**
     * The id of the cluster the command ran on.
     */
    public abstract String getClusterId();
}
