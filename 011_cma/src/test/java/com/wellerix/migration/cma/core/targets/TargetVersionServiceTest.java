/*
 * Checks that TargetVersionService still reports a plugin target cluster for its runtime version
 * when no transition type definition mentions that cluster. The result carries an empty list of
 * transition types.
 */
package com.wellerix.migration.cma.core.targets;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.plugins.targets.TransitionPluginTargetClusterService;
import com.wellerix.migration.cma.core.transitions.type.target_cluster.TransitionTypeTargetClusterDefinitionService;

import java.util.List;

import org.junit.jupiter.api.Test;

class TargetVersionServiceTest {

    @Test
    void listsATargetClusterThatNoTransitionTypeNames() {
        // The mocked cluster answers only its type, CDP_PC, and runtime version, 7.2.18. It is the
        // only entry the cluster service returns.
        TransitionPluginTargetCluster targetCluster = mock(TransitionPluginTargetCluster.class);
        when(targetCluster.getType()).thenReturn(TargetTypeId.CDP_PC);
        when(targetCluster.getRuntimeVersion()).thenReturn("7.2.18");
        TransitionPluginTargetClusterService targetClusters = mock(TransitionPluginTargetClusterService.class);
        when(targetClusters.getTransitionPluginTargetClusters()).thenReturn(List.of(targetCluster));
        // Left unstubbed, this mock returns empty collections or null from every call, so no
        // definition names the cluster.
        TransitionTypeTargetClusterDefinitionService definitions = mock(TransitionTypeTargetClusterDefinitionService.class);

        // Asking for 7.2.18 matches the mocked cluster, and the resulting version has no
        // transition types.
        assertThat(new TargetVersionService(targetClusters, definitions).getTargetVersion("7.2.18").getTransitionTypes()).isEmpty();
    }
}
