/*
 * Records one source runtime version allowed to move to a target cluster, linking to that cluster
 * through the two columns that form its composite key.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Getter
@Setter
public class TransitionPluginTargetClusterSourceRuntime {
    @Id
    private String sourceRuntimeVersion;

    /**
     * Owning side of the cluster's minSourceRuntimeVersions list; the join columns must cover both
     * cluster key fields, runtimeVersion and type.
     */
    @ManyToOne
    @JoinColumns(
            {@JoinColumn(name = "runtimeVersion",
                    referencedColumnName = "runtimeVersion"
            ), @JoinColumn(name = "type",
            referencedColumnName = "type")}
    )
    private TransitionPluginTargetCluster transitionPluginTargetCluster;

}
