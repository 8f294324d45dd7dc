/*
 * Exposes the cluster settings over REST under /cm/settings by delegating to CmUserSettingService.
 * GET returns the visible settings of one cluster, sorted by definition order and mapped to views.
 * PUT stores the values of the submitted views and answers 200 with the same list. A separate GET
 * lists every known target version with its display and version fields.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.cm.CmMapper;
import com.wellerix.migration.am2cm.server.core.RestResource;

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

@Tag(name = "CM")
@Path("/cm/settings")
@RestResource
public class CmUserSettingsResource {

    private final CmUserSettingService cmUserSettingService;

    public CmUserSettingsResource(final CmUserSettingService cmUserSettingService) {
        this.cmUserSettingService = cmUserSettingService;
    }

    /**
     * Both query parameters select the cluster; a missing one arrives as null and is passed on to
     * the repository query as is.
     */
    @GET
    public List<CmUserSettingView> getCmUserSettings(@QueryParam("cmServerId") Long cmServerId,
                                                     @QueryParam("clusterId") String clusterId) {

        return CmMapper.toCmUserSettingViews(cmUserSettingService.getUserSettingByServerIdAnClusterId(cmServerId, clusterId));
    }

    @PUT
    public Response updateCmUserSettings(List<CmUserSettingView> userSettingViews) {
        return Response.ok(cmUserSettingService.updateUserSettings(userSettingViews)).build();
    }

    /**
     * Lists every TargetVersion constant in declaration order, copying its version strings and the
     * transition types it applies to into a view.
     */
    @GET
    @Path("/target-versions")
    public List<TargetVersionView> targetVersions() {
        return Stream.of(TargetVersion.values())
                .map(targetVersion -> TargetVersionView.builder()
                        .version(targetVersion.getVersion())
                        .versionToDisplay(targetVersion.getVersionToDisplay())
                        .fullVersion(targetVersion.fullVersion)
                        .gplVersion(targetVersion.gplVersion)
                        .transitionTypes(Arrays.asList(targetVersion.transitionTypes))
                        .build()).collect(Collectors.toList());
    }
}
