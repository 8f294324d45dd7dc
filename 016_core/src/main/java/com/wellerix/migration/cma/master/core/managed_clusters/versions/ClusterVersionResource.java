/*
 * Exposes a GET endpoint at /target-versions, limited to callers with the ROLE_CMA_MIGRATOR role,
 * that lists the available target cluster versions. It takes each TargetVersion from the injected
 * TargetVersionProvider and turns it into a TargetVersionView, keeping the provider's order.
 */
package com.wellerix.migration.cma.master.core.managed_clusters.versions;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.targets.TargetVersionProvider;
import com.wellerix.migration.cma.master.core.transitions.settings.TargetVersionView;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RestResource
@RequiredArgsConstructor
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ClusterVersionResource {

    private final TargetVersionProvider targetVersionProvider;

    @GET
    @Path("/target-versions")
    public List<TargetVersionView> targetVersions() {
        // The type and isDefault values of each TargetVersion are not copied into the view, and
        // the transition-type array is wrapped as a List with Arrays.asList so that it fits the
        // view's field.
        return targetVersionProvider.getTargetVersions().stream().map(targetVersion ->
                TargetVersionView.builder()
                        .version(targetVersion.getVersion())
                        .versionToDisplay(targetVersion.getVersionToDisplay())
                        .fullVersion(targetVersion.getFullVersion())
                        .gplVersion(targetVersion.getGplVersion())
                        .clusterManagerVersion(targetVersion.getClusterManagerVersion())
                        .clusterManagerRepoBaseUrl(targetVersion.getClusterManagerRepoBaseUrl())
                        .clusterRepoUrl(targetVersion.getClusterRepoUrl())
                        .transitionTypes(Arrays.asList(targetVersion.getTransitionTypes()))
                        .minSourceRuntimeVersions(targetVersion.getMinSourceRuntimeVersions())
                        .build()
        ).toList();
    }
}
