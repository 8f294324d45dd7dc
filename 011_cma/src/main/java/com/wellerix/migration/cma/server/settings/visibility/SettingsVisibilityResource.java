/*
 * Serves GET /server/settings/visibility and returns which optional settings the client should
 * show. The resource only forwards to SettingsVisibilityService.
 */
package com.wellerix.migration.cma.server.settings.visibility;

import com.wellerix.migration.cma.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

@Tag(name = "CMA")
@Path("/server/settings/visibility")
@RestResource
public class SettingsVisibilityResource {

    private final SettingsVisibilityService settingsVisibilityService;

    public SettingsVisibilityResource(SettingsVisibilityService settingsVisibilityService) {
        this.settingsVisibilityService = settingsVisibilityService;
    }

    @GET
    public SettingsVisibilityView getServerSettingsVisibility() {
        // The view is built fresh from configuration on every request, with no caching.
        return settingsVisibilityService.getSettingsVisibility();
    }

}
