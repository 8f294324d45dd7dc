/*
 * Exposes the wizard's read-only REST endpoints under /wizard, and each one delegates to
 * WizardService. They return the list of source cluster definitions, the target cluster
 * definitions reachable from a registered source server, and the transition types for a chosen
 * source server and target type. The last two check their query parameters first and throw
 * ApiException when a required one is missing, so the service is never called with a null id or a
 * blank type.
 */
package com.wellerix.migration.am2cm.server.wizard;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginSourceClusterDefinition;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginTargetClusterDefinition;
import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeView;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

@Tag(name = "Registration")
@Path("/wizard")
@RestResource
public class WizardResource {

    @Context
    ResourceContext context;

    private final WizardService wizardService;

    public WizardResource(WizardService wizardService) {
        this.wizardService = wizardService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/source-cluster-definitions")
    public List<PluginSourceClusterDefinition> getSourceClusterDefinitions() {
        return wizardService.getSourceClusterDefinitions();
    }

    @GET
    @Path("/target-cluster-definitions")
    public List<PluginTargetClusterDefinition> getTargetClusterDefinitions(@QueryParam("sourceServerId") Long sourceServerId) {
        // Without a source server id there is no source type to match target plugins against.
        if (sourceServerId != null) {
            return wizardService.getTargetClusterDefinitions(sourceServerId);
        }
        throw new ApiException("Transition source type is not selected!");
    }

    @GET
    @Path("/transition-types")
    public List<TransitionTypeView> loadTransitionTypes(@QueryParam("sourceServerId") Long sourceServerId, @QueryParam("targetType") String targetType) {
        // Both parameters are required, and a whitespace-only targetType counts as missing; the
        // resulting TransitionType list is mapped to views before it is returned.
        if (sourceServerId != null && StringUtils.isNotBlank(targetType)) {
            return TransitionMapper.toTransitionTypeViews(wizardService.calculateTransitionTypes(sourceServerId, targetType));
        }
        throw new ApiException("Transition target type is not selected!");
    }

}
