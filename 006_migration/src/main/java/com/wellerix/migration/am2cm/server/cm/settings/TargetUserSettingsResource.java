/*
 * Serves REST endpoints under /targets/settings for reading and updating per-target user settings
 * and for listing target versions. The two settings endpoints pass their work to the injected
 * setting service, and the GET passes its results through TargetMapper. The two version listings
 * build their views directly: one from the injected version provider, the other from every
 * constant of the AccumuloTargetVersion enum. The class keeps no state beyond its two final
 * collaborators.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.cm.TargetMapper;
import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.commons.targets.TargetVersionProvider;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Tag (name = "Target")
@Path (TargetUserSettingsResource.TARGETS_SETTINGS_PATH)
@RestResource
public class TargetUserSettingsResource {

    // Name of the query parameter that carries the target server id.
    public static final String TARGET_SERVER_ID = "targetServerId";
    // Base path for every endpoint here; the version listings add subpaths, e.g.
    // /targets/settings/target-versions.
    public static final String TARGETS_SETTINGS_PATH = "/targets/settings";
    private final TargetUserSettingService targetUserSettingService;
    private final TargetVersionProvider targetVersionProvider;

    public TargetUserSettingsResource (TargetUserSettingService targetUserSettingService,
            TargetVersionProvider targetVersionProvider) {
        this.targetUserSettingService = targetUserSettingService;
        this.targetVersionProvider = targetVersionProvider;
    }

    // JAX-RS passes null for any query parameter that is absent, and the service receives both
    // values as given.
    @GET
    public List<TargetUserSettingView> getTargetUserSettings (@QueryParam (TARGET_SERVER_ID) Long targetServerId,
            @QueryParam ("clusterId") String clusterId) {
        return TargetMapper.toTargetUserSettingViews (targetUserSettingService.getUserSettingByServerIdAnClusterId (targetServerId, clusterId));
    }

    // Hands the whole list to the service and answers 200 with the service's return value as the
    // body.
    @PUT
    public Response updateCmUserSettings (List<TargetUserSettingView> userSettingViews) {
        return Response.ok (targetUserSettingService.updateUserSettings (userSettingViews)).build ();
    }

    @GET
    @Path ("/target-versions")
    public List<TargetVersionView> targetVersions () {
        // Copies each provider version into a view field by field, keeping the provider's order;
        // transition types arrive as an array and are wrapped as a list.
        return targetVersionProvider.getTargetVersions ().stream ()
                .map (targetVersion -> TargetVersionView.builder ()
                        .version (targetVersion.getVersion ())
                        .versionToDisplay (targetVersion.getVersionToDisplay ())
                        .fullVersion (targetVersion.getFullVersion ())
                        .gplVersion (targetVersion.getGplVersion ())
                        .clusterManagerVersion (targetVersion.getClusterManagerVersion ())
                        .clusterManagerRepoBaseUrl (targetVersion.getClusterManagerRepoBaseUrl ())
                        .clusterRepoUrl (targetVersion.getClusterRepoUrl ())
                        .transitionTypes (Arrays.asList (targetVersion.getTransitionTypes ()))
                        .minSourceRuntimeVersions (targetVersion.getMinSourceRuntimeVersions ())
                        .build ())
                .collect (Collectors.toList ());
    }

    @GET
    @Path ("/accumulo-target-versions")
    public List<AccumuloTargetVersionView> accumuloTargetVersions () {
        // Builds one view per enum constant in declaration order; fullVersion is read as a field
        // rather than through a getter.
        return Stream.of (AccumuloTargetVersion.values ())
                .map (accumuloTargetVersion -> AccumuloTargetVersionView.builder ()
                        .version (accumuloTargetVersion.getVersion ())
                        .versionToDisplay (accumuloTargetVersion.getVersionToDisplay ())
                        .fullVersion (accumuloTargetVersion.fullVersion)
                        .csdPath (accumuloTargetVersion.getCsdPath ())
                        .parcelPath (accumuloTargetVersion.getParcelPath ())
                        .build ())
                .collect (Collectors.toList ());
    }

}
