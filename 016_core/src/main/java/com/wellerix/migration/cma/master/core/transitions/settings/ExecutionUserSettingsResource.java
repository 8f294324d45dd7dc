/*
 * REST resource, limited to the ROLE_CMA_MIGRATOR role, that reads and updates the user settings
 * of one execution. The execution is chosen by the id given through the Lombok setter, so that id
 * must be set before either call. GET returns the execution's visible settings, and PUT applies
 * the submitted settings and returns the resulting list. Both responses are converted to views by
 * TransitionMapper, which is given the credential service.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.settings.model.UpdateUserSettingRequest;
import com.wellerix.migration.cma.master.core.transitions.TransitionMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

/**
 * Defines the REST controller for required user inputs
 */
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RequiredArgsConstructor
public class ExecutionUserSettingsResource {

    public static final String TRANSITION_ID = "transitionId";
    public static final String TARGET_SERVER_ID = "targetServerId";
    public static final String SOURCE_VIEW_ID = "sourceViewId";

    private final TransitionUserSettingService transitionUserSettingService;

    private final CredentialService credentialService;

    /**
     * If the setter was never called, this stays null and is passed as null to the settings
     * service.
     */
    @Setter
    private Long executionId;

    @GET()
    @Transactional
    public List<ExecutionUserSettingView> getExecutionUserSettings() {
        // Only settings that the service reports as visible are returned.
        return TransitionMapper.toExecutionUserSettingViews(
                credentialService,
                transitionUserSettingService.getVisibleUserSettingsById(executionId));
    }

    @PUT
    @Transactional
    public List<ExecutionUserSettingView> updateExecutionUserSettings(UpdateUserSettingRequest updateUserSettingRequest) {
        // The response reflects the settings list that the service returns after the update.
        return TransitionMapper.toExecutionUserSettingViews(
                credentialService,
                transitionUserSettingService.updateUserSettings(executionId, updateUserSettingRequest.settings()));
    }
}
