/*
 * Exposes a GET endpoint at /server/settings/visibility that only the ROLE_CMA_MIGRATOR role may
 * call. It reports which settings sections the client should show. The injected service builds the
 * view, and the endpoint returns it unchanged.
 */
package com.wellerix.migration.cma.master.server.settings.visibility;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

@Tag(name = "CMA")
@Path("/server/settings/visibility")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class SettingsVisibilityResource {
    private final SettingsVisibilityService settingsVisibilityService;

    public SettingsVisibilityResource(SettingsVisibilityService settingsVisibilityService) {
        this.settingsVisibilityService = settingsVisibilityService;
    }

    @GET
    public SettingsVisibilityView getServerSettingsVisibility() {
        return settingsVisibilityService.getSettingsVisibility();
    }
}
