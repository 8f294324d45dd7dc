/*
 * Exposes REST endpoints, restricted to the migrator role, for creating, reading and updating a
 * transition's user settings, and for listing the available target versions. Setting operations
 * delegate to TransitionUserSettingService, and TransitionMapper converts the resulting entities
 * to views with the help of CredentialService. The two version endpoints build view objects
 * directly from the TargetVersionProvider and from the AccumuloTargetVersion enum.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.targets.TargetVersionProvider;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.transitions.TransitionMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed({ "ROLE_CMA_MIGRATOR" })
public class TransitionUserSettingsResource {


    // Query parameter names. Only SOURCE_VIEW_ID is referenced by the annotations in this class;
    // the other parameters are written as literals.
    public static final String TRANSITION_ID = "transitionId";
    public static final String TARGET_SERVER_ID = "targetServerId";
    public static final String SOURCE_VIEW_ID = "sourceViewId";

    private final TransitionUserSettingService targetUserSettingService;
    private final TargetVersionProvider targetVersionProvider;
    private final CredentialService credentialService;

    public TransitionUserSettingsResource(TransitionUserSettingService targetUserSettingService, TargetVersionProvider targetVersionProvider, CredentialService credentialService) {
        this.targetUserSettingService = targetUserSettingService;
        this.targetVersionProvider = targetVersionProvider;
        this.credentialService = credentialService;
    }

    // Creates the initial settings for a source and target view pair and a transition type. The
    // mapping runs inside the same transaction, so the entities it reads are still attached.
    // Unlike the other mapping calls here, this one passes an explicit false as the mapper's third
    // argument.
    @POST
    @Transactional
    public List<TransitionUserSettingView> createInitialTargetUserSettings(@QueryParam(SOURCE_VIEW_ID) String sourceViewId,
                                                                           @QueryParam("targetViewId") String targetViewId,
                                                                           @QueryParam("transitionTypeId") TransitionTypes transitionTypeId,
                                                                           CreateInitialTransitionUserSettingsRequest createInitialTransitionUserSettingsRequest) {
        // The service call runs first, and its result is converted into views before the response
        // is returned.
        return TransitionMapper.toTransitionUserSettingViews(credentialService,
                targetUserSettingService.createInitialTransitionUserSettings(sourceViewId, targetViewId, transitionTypeId, createInitialTransitionUserSettingsRequest), false);
    }

    // A missing transitionId query parameter arrives as null and is passed to the service
    // unchanged.
    @GET
    @Transactional
    public List<TransitionUserSettingView> getTransitionUserSettings(@QueryParam("transitionId") Long transitionId) {
        return TransitionMapper.toTransitionUserSettingViews(credentialService,
                targetUserSettingService.getUserSettingByTransitionId(transitionId));
    }

    // Takes view objects rather than entities; the service applies them, and the stored result is
    // mapped back into views for the response.
    @POST
    @Path("/update")
    @Transactional
    public List<TransitionUserSettingView> updateTransitionUserSettings(List<TransitionUserSettingView> transitionUserSettings) {
        return TransitionMapper.toTransitionUserSettingViews(credentialService,
                targetUserSettingService.updateUserSettings(transitionUserSettings));
    }

    // Has no @Transactional annotation because it reads only from the version provider and never
    // touches the settings repository.
    @GET
    @Path("/target-versions")
    public List<TargetVersionView> targetVersions() {
        return targetVersionProvider.getTargetVersions()
                .stream()
                .map(targetVersion -> TargetVersionView.builder()
                        .version(targetVersion.getVersion())
                        .versionToDisplay(targetVersion.getVersionToDisplay())
                        .fullVersion(targetVersion.getFullVersion())
                        .gplVersion(targetVersion.getGplVersion())
                        .clusterManagerVersion(targetVersion.getClusterManagerVersion())
                        .clusterManagerRepoBaseUrl(targetVersion.getClusterManagerRepoBaseUrl())
                        .clusterRepoUrl(targetVersion.getClusterRepoUrl())
                        .transitionTypes(Arrays.asList(targetVersion.getTransitionTypes()))
                        .minSourceRuntimeVersions(targetVersion.getMinSourceRuntimeVersions())
                        .build())
                .collect(Collectors.toList());
    }

    @GET
    @Path("/accumulo-target-versions")
    public List<AccumuloTargetVersionView> accumuloTargetVersions() {
        // One view for each enum constant, in declaration order. fullVersion is read directly as a
        // field, while the other values come from getters.
        return Stream.of(AccumuloTargetVersion.values())
                .map(accumuloTargetVersion -> AccumuloTargetVersionView.builder()
                        .version(accumuloTargetVersion.getVersion())
                        .versionToDisplay(accumuloTargetVersion.getVersionToDisplay())
                        .fullVersion(accumuloTargetVersion.fullVersion)
                        .csdPath(accumuloTargetVersion.getCsdPath())
                        .parcelPath(accumuloTargetVersion.getParcelPath())
                        .build())
                .collect(Collectors.toList());
    }
}
