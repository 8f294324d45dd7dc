/*
 * Runs before JAX-RS resource methods to check the caller's Authentication and to set per-request
 * context from the URL. A caller whose Authentication is not authenticated gets a 403. For an
 * authenticated caller, execution, plugin-transition and settings URLs load the matching
 * transition or source into the context managers. A URL under plugins/<name>/ gets a 403 unless
 * <name> equals the current plugin id. Each pattern is tested on its own, so one request can
 * update several contexts.
 */
package com.wellerix.migration.cma.master.server.rest;

import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.plugins.PluginId;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;

import jakarta.annotation.Priority;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.server.ContainerRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
@Provider
@Priority(1)
public class RequestFilter implements ContainerRequestFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestFilter.class);
    /**
     * Matched with find against the path relative to the application base, which has no leading
     * slash. For example, executions/42/steps matches, but executions/settings does not, because
     * that segment must be digits.
     */
    private static final Pattern EXECUTIONS_PATTERN = Pattern.compile("^executions/([0-9]+)");
    private static final Pattern EXECUTION_SETTINGS_PATTERN = Pattern.compile("^executions/settings");
    /**
     * Tested unanchored against the full request URI, including the query string, so serverId must
     * come before clusterId. For example, settings?serverId=7&clusterId=c1 matches, but
     * settings?clusterId=c1&serverId=7 does not.
     */
    private static final Pattern SOURCE_COMMAND_SETTINGS_PATTERN = Pattern.compile("sources/commands/settings?.*serverId=([0-9]+).*clusterId=([^&]+)&?.*");
    /**
     * Not anchored, so it finds the first plugins/<word>/ anywhere in the path. The captured name
     * can be empty, as in plugins//x.
     */
    private static final Pattern PLUGINS_PATTERN = Pattern.compile("plugins/(\\w*)/");
    /**
     * A plugin's transition resources (plugins/l2pc/transitions/{id}/...) work in that transition's
     * context.
     */
    private static final Pattern PLUGIN_TRANSITIONS_PATTERN = Pattern.compile("^plugins/\\w+/transitions/([0-9]+)");

    private final TransitionContextManager transitionContextManager;
    private final SourceContextManager sourceContextManager;

    @Context
    private HttpServletRequest httpServletRequest;

    public RequestFilter(TransitionService transitionContextManager, SourceContextManager sourceContextManager) {
        this.transitionContextManager = transitionContextManager;
        this.sourceContextManager = sourceContextManager;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication.isAuthenticated()) {

            Matcher matcher = EXECUTIONS_PATTERN.matcher(requestContext.getUriInfo().getPath());
            if (matcher.find()) {
                processExecutionsRequest(requestContext);
            }
            Matcher transitionSettingsMatcher = EXECUTION_SETTINGS_PATTERN.matcher(requestContext.getUriInfo().getPath());
            if (transitionSettingsMatcher.find()) {
                processTransitionSettingsRequest(requestContext);
            }
            // Cast to Jersey's ContainerRequest to get the full URI, because
            // SOURCE_COMMAND_SETTINGS_PATTERN needs the query string and getUriInfo().getPath()
            // leaves it out.
            Matcher sourceCommandSettingsMatcher = SOURCE_COMMAND_SETTINGS_PATTERN.matcher(((ContainerRequest) requestContext).getRequestUri().toString());
            if (sourceCommandSettingsMatcher.find()) {
                processSourceCommandSettingsRequest(requestContext);
            }

            // Runs before the plugin check, so for plugins/l2pc/transitions/5 the context for
            // transition 5 is set before getPluginId is read. The regex allows only digits, but a
            // number too large for a long still makes parseLong throw NumberFormatException.
            Matcher pluginTransitionMatcher = PLUGIN_TRANSITIONS_PATTERN.matcher(requestContext.getUriInfo().getPath());
            if (pluginTransitionMatcher.find()) {
                transitionContextManager.updateTransitionContext(Long.parseLong(pluginTransitionMatcher.group(1)));
            }

            Matcher pluginMatcher = PLUGINS_PATTERN.matcher(requestContext.getUriInfo().getPath());
            // A blank name skips the check. The comparison ignores case, so plugins/L2PC/x passes
            // when the current id is l2pc; any other id aborts with 403.
            if (pluginMatcher.find() && StringUtils.isNotBlank(pluginMatcher.group(1))) {
                PluginId pluginId = transitionContextManager.getPluginId();
                if (!StringUtils.equalsIgnoreCase(pluginId.getId(), pluginMatcher.group(1))) {
                    requestContext.abortWith(
                            Response
                                    .status(Response.Status.FORBIDDEN)
                                    .entity("Can not access, current plugin is not %s".formatted(pluginMatcher.group(1)))
                                    .build()
                    );
                }
            }

        } else {
            // The request is logged at warn with the principal name and refused with 403, and no
            // URL matching runs.
            String message = "Failed to authenticate user %s!!".formatted(authentication.getName());
            LOGGER.warn(message);
            requestContext.abortWith(
                    Response
                            .status(Response.Status.FORBIDDEN)
                            .entity(message)
                            .build()
            );
        }


    }

    private void processExecutionsRequest(ContainerRequestContext requestContext) {
        MultivaluedMap<String, String> pathParams = requestContext.getUriInfo().getPathParameters();
        // Takes the first value of the executionId path parameter from the matched resource
        // template, not the regex group. A missing or non-numeric value makes this line throw.
        Long executionId = Long.parseLong(pathParams.get("executionId").get(0));
        LOGGER.debug("executionId={}", executionId);
        transitionContextManager.updateTransitionContext(executionId);
    }

    private void processTransitionSettingsRequest(ContainerRequestContext requestContext) {
        MultivaluedMap<String, String> queryParameters = requestContext.getUriInfo().getQueryParameters();
        // The source context changes only when sourceViewId is present. If the parameter repeats,
        // the first value is used, and it is passed on as a string.
        if (queryParameters.containsKey("sourceViewId")) {
            String sourceViewId = queryParameters.get("sourceViewId").get(0);
            LOGGER.debug("sourceViewId={}", sourceViewId);
            sourceContextManager.updateSourceContext(sourceViewId);
        }
    }

    private void processSourceCommandSettingsRequest(ContainerRequestContext requestContext) {
        MultivaluedMap<String, String> queryParameters = requestContext.getUriInfo().getQueryParameters();
        // Uses the first decoded value of each query parameter, not the regex groups. serverId
        // must parse as a long.
        Long serverId = Long.parseLong(queryParameters.get("serverId").get(0));
        String clusterId = queryParameters.get("clusterId").get(0);
        LOGGER.debug("serverId={}, clusterId={}", serverId, clusterId);
        sourceContextManager.updateSourceContext(ManagedClusterPK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .build());
    }
}
