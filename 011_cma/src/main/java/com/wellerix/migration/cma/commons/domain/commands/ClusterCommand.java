/*
 * Persists the command definition for one combination of command type, cluster type and cluster
 * class: a working directory and a text block of variables, with the command type and its items
 * joined in.
 */
package com.wellerix.migration.cma.commons.domain.commands;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@Entity
@IdClass(ClusterCommandPK.class)
public class ClusterCommand {
    @Id
    private String commandTypeId;
    @Id
    private String clusterTypeId;
    @Id
    private String clusterClassId;

    private String commandDir;
    @Column(columnDefinition = "TEXT")
    private String vars;

    /**
     * Read-only view of commandTypeId, because the join column is neither inserted nor updated; to
     * change the key, set commandTypeId, not this field.
     */
    @ManyToOne
    @JoinColumn(name = "commandTypeId", referencedColumnName = "id", insertable = false, updatable = false)
    private ClusterCommandType clusterCommandType;

    /**
     * Items load eagerly with the command and are saved and deleted with it. They are left out of
     * equals, hashCode and toString.
     */
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    @OneToMany(mappedBy = "clusterCommand", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private List<ClusterCommandItem> clusterCommandItems;
}
