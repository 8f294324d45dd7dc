/*
 * Maps a source runtime version linked to one TransitionPluginTargetCluster through both of that
 * cluster's key columns. This side owns the link, so it is stored by setting
 * transitionPluginTargetCluster here.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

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

@Entity
@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class TransitionPluginTargetClusterSourceRuntime {

    /**
     * The key is the version string alone, so a given version can belong to only one cluster.
     */
    @Id
    private String sourceRuntimeVersion;

    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "runtimeVersion", referencedColumnName = "runtimeVersion"),
            @JoinColumn(name = "type", referencedColumnName = "type")
    })
    private TransitionPluginTargetCluster transitionPluginTargetCluster;
}
