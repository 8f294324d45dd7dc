/*
 * REST endpoint for one plan's settings, restricted to the migrator role. planId must be set
 * through its setter before either handler runs. GET returns the visible settings and PUT returns
 * only the settings that changed; both are mapped to views with the credential service.
 */
package com.wellerix.migration.cma.master.core.settings.plans;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.plans.PlanMapper;
import com.wellerix.migration.cma.master.core.settings.model.UpdateUserSettingRequest;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RequiredArgsConstructor
public class PlanUserSettingsResource {
    private final PlanUserSettingService planUserSettingService;
    private final CredentialService credentialService;

    @Setter
    private Long planId;

    @GET
    @Transactional
    public List<PlanUserSettingView> getPlanUserSettings() {
        return PlanMapper.toPlanUserSettingViews(credentialService,
                planUserSettingService.getVisibleUserSettingsById(planId));
    }

    @PUT
    @Transactional
    public List<PlanUserSettingView> updatePlanUserSettings(UpdateUserSettingRequest request) {
        return PlanMapper.toPlanUserSettingViews(credentialService,
                planUserSettingService.updateUserSettings(planId, request.settings()));
    }
}
