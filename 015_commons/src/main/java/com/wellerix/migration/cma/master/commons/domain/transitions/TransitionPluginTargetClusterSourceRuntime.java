package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * MinSourceRuntimeVersion for a TransitionPluginTargetCluster.
 */
@Entity
@IdClass(TransitionPluginTargetClusterSourceRuntimePK.class)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@Builder
public class TransitionPluginTargetClusterSourceRuntime {
    /**
     * The key is the source version together with its target cluster (runtimeVersion, type), so
     * target clusters that list the same version each keep their own row.
     */
    @Id
    private String sourceRuntimeVersion;
    @Id
    private String runtimeVersion;
    @Id
    @Enumerated(EnumType.STRING)
    private ClusterTypeId type;

    /**
     * This is the owning side of minSourceRuntimeVersions. Its columns are also part of the key,
     * so it is read-only: the link is saved through runtimeVersion and type.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "runtimeVersion", referencedColumnName = "runtimeVersion", insertable = false, updatable = false),
        @JoinColumn(name = "type", referencedColumnName = "type", insertable = false, updatable = false)
    })
    private TransitionPluginTargetCluster transitionPluginTargetCluster;
}
