package com.wellerix.migration.cma.master.commons.domain.transitions;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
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
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@Builder
public class TransitionPluginTargetClusterSourceRuntime {
    /**
     * sourceRuntimeVersion alone is the key, so each version string can belong to at most one
     * target cluster row.
     */
    @Id
    private String sourceRuntimeVersion;

    /**
     * This is the owning side of minSourceRuntimeVersions. Set this reference, not just the
     * target's list, for the link to be saved.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "runtimeVersion", referencedColumnName = "runtimeVersion"),
        @JoinColumn(name = "type", referencedColumnName = "type")
    })
    private TransitionPluginTargetCluster transitionPluginTargetCluster;
}
