/*
 * Maps one line of a cluster command. It is keyed by the three ids of its ClusterCommand plus
 * commandId. It holds a text template, an ordered list of server actions and comma-separated tags.
 * Its link to the parent command is derived read-only from the key columns.
 */
package com.wellerix.migration.cma.master.commons.domain.commands;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OrderColumn;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * One command line of a cluster command, run in commandId order, with the server actions around it.
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@Entity
@IdClass(ClusterCommandItemPK.class)
public class ClusterCommandItem {
    @Id
    private String commandTypeId;
    @Id
    private String clusterTypeId;
    @Id
    private String clusterClassId;
    /**
     * With the three ids above it forms ClusterCommandItemPK, so two items of one command differ
     * only by commandId.
     */
    @Id
    private Integer commandId;

    @Column(columnDefinition = "TEXT")
    private String commandTemplate;

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "cluster_command_item_server_action")
    @OrderColumn
    @Column(name = "server_action")
    private List<String> serverActions;
    /**
     * Comma-separated tags of the command item.
     */
    private String tags;

    /**
     * Left out of equals, hashCode and toString, so comparing or printing an item does not pull in
     * the parent command.
     */
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    @ManyToOne
    @JoinColumns({
            // The join reuses the three key columns with insert and update disabled, so the stored
            // link follows the @Id values, not this field.
            @JoinColumn(name = "commandTypeId", referencedColumnName = "commandTypeId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterTypeId", referencedColumnName = "clusterTypeId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterClassId", referencedColumnName = "clusterClassId", insertable = false, updatable = false)
    })
    private ClusterCommand clusterCommand;
}
