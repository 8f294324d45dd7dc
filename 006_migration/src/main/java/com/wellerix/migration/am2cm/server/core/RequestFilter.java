/*
 * Before resource methods run, points the transition context at whatever the request names. It
 * checks authentication, then matches the path and request URI against the four patterns in turn.
 * A transition id, target server id, target settings query or JSON body then selects a transition
 * context on the manager, and each match is handled on its own, so one request can trigger several
 * updates. Plugin paths are refused with 403 when the current plugin differs, and unauthenticated
 * requests get a 403 without any context update.
 */
package com.wellerix.migration.am2cm.server.core;

import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.cma.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Priority;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Jersey API request filter
 * <p>
 * The purpose of this filter is to intercept incoming API requests and update the transition
 * context according to the corresponding parameter in the URL or the request body.
 */
@Component
@Provider
@Priority(0)
public class RequestFilter implements ContainerRequestFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestFilter.class);

    /**
     * Matched with find(), so it hits anywhere in the path, e.g. "api/transitions/42/steps".
     */
    private static final Pattern TRANSITIONS_PATTERN =
            Pattern.compile("transitions/([0-9]+)");

    /**
     * Group 1 may be empty: "targets/servers" yields "" and sends the lookup to the request body,
     * while "targets/servers/7" yields "7".
     */
    private static final Pattern TARGETS_PATTERN =
            Pattern.compile("targets/servers/?([0-9]*)");

    /**
     * The "?" makes the trailing "s" optional and is not a literal query mark. This is matched
     * against the full request URI so the query string is included, e.g.
     * "targets/settings?targetServerId=5".
     */
    private static final Pattern TARGETS_SETTINGS_PATTERN =
            Pattern.compile("targets/settings?.*targetServerId=([0-9]+).*");

    /**
     * A trailing slash is required after the plugin segment, and "\w*" may match nothing, e.g.
     * "plugins//", which the blank check in filter skips.
     */
    private static final Pattern PLUGINS_PATTERN =
            Pattern.compile("plugins/(\\w*)/");

    private final TransitionContextManager transitionContextManager;

    @Context
    private HttpServletRequest httpServletRequest;

    /**
     * The TransitionService bean is kept through its TransitionContextManager type, and only that
     * type's methods are called.
     */
    public RequestFilter(TransitionService transitionContextManager) {
        this.transitionContextManager = transitionContextManager;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication.isAuthenticated()) {

            Matcher matcher = TRANSITIONS_PATTERN.matcher(requestContext.getUriInfo().getPath());
            if (matcher.find()) {
                processTransitionsRequest(requestContext);
            }

            Matcher targetsMatcher = TARGETS_PATTERN.matcher(requestContext.getUriInfo().getPath());
            if (targetsMatcher.find()) {
                processTargetsRequest(requestContext, targetsMatcher);
            }

            // Uses the full request URI rather than getPath(), because the id sits in the query
            // string.
            Matcher userSettingsMatcher = TARGETS_SETTINGS_PATTERN.matcher(requestContext.getUriInfo().getRequestUri().toString());
            if (userSettingsMatcher.find()) {
                processTargetsSettingsRequest(requestContext);
            }

            Matcher pluginMatcher = PLUGINS_PATTERN.matcher(requestContext.getUriInfo().getPath());
            if (pluginMatcher.find() && StringUtils.isNotBlank(pluginMatcher.group(1))) {
                PluginId pluginId = transitionContextManager.getPluginId();
                // Case-insensitive, so a path segment "Foo" passes when the current plugin id is
                // "foo". Context updates made above are not undone when this aborts.
                if (!StringUtils.equalsIgnoreCase(pluginId.getId(), pluginMatcher.group(1))) {
                    requestContext.abortWith(Response.status(Response.Status.FORBIDDEN)
                            .entity(String.format("Can not access, current plugin is not %s", pluginMatcher.group(1)))
                            .build());
                }
            }

        } else {
            // The else branch logs the principal's name and aborts with 403 before any pattern is
            // matched.
            String message = String.format("Failed to authenticate user %s!!", authentication.getName());
            LOGGER.warn(message);
            requestContext.abortWith(Response.status(Response.Status.FORBIDDEN)
                    .entity(message)
                    .build());
        }
    }

    private void processTransitionsRequest(ContainerRequestContext requestContext) {
        MultivaluedMap<String, String> pathParams = requestContext.getUriInfo().getPathParameters();
        // The id comes from the matched resource's path parameter named "id", not from the regex
        // group.
        Long transitionId = Long.parseLong(pathParams.get("id").get(0));
        LOGGER.debug("transitionId={}", transitionId);
        transitionContextManager.updateTransitionContext(transitionId);
    }

    private void processTargetsSettingsRequest(ContainerRequestContext requestContext) {
        MultivaluedMap<String, String> pathParams = requestContext.getUriInfo().getQueryParameters();
        // Takes the first targetServerId query value; the pattern has already confirmed it is
        // digits.
        Long targetServerId = Long.parseLong(pathParams.get("targetServerId").get(0));
        LOGGER.debug("targetServerId={}", targetServerId);
        transitionContextManager.updateTransitionContextByTargetServerId(targetServerId);
    }

    private void processTargetsRequest(ContainerRequestContext requestContext, Matcher targetsMatcher) {
        Long targetServerId = null;
        String transitionTypeId = null;
        // With an id in the URL, the value comes from the resource's "targetServerId" path
        // parameter; otherwise the JSON body is read.
        if (StringUtils.isNotBlank(targetsMatcher.group(1))) {
            MultivaluedMap<String, String> pathParams = requestContext.getUriInfo().getPathParameters();
            targetServerId = Long.parseLong(pathParams.get("targetServerId").get(0));
        } else {
            try {
                StringWriter writer = new StringWriter();
                // Reading drains the entity stream, so it is replaced with a new stream over the
                // same text further down; without that the resource would see an empty body.
                IOUtils.copy(requestContext.getEntityStream(), writer, "UTF-8");
                String body = writer.toString();
                if (StringUtils.isNotEmpty(body)) {
                    // A body that is not a JSON object fails here and ends up as the ApiException
                    // below.
                    Map<String, Object> bodyMap = new ObjectMapper().readValue(body, HashMap.class);
                    // "targetServerId" wins over "id", e.g. {"id":3,"targetServerId":9} gives 9.
                    // toString() lets both JSON numbers and numeric strings parse.
                    if (bodyMap.containsKey("targetServerId")) {
                        targetServerId = Long.parseLong(bodyMap.get("targetServerId").toString());
                    } else if (bodyMap.containsKey("id")) {
                        targetServerId = Long.parseLong(bodyMap.get("id").toString());
                    } else {
                        LOGGER.warn("Missing targetServerId in the request {}", requestContext.getUriInfo());
                    }
                    if (bodyMap.containsKey("transitionTypeId")) {
                        transitionTypeId = bodyMap.get("transitionTypeId").toString();
                    }
                }
                requestContext.setEntityStream(IOUtils.toInputStream(body, "UTF-8"));
            } catch (Exception e) {
                // Any failure, including a non-numeric id, reaches callers as an ApiException.
                throw new ApiException("Exception during request body processing", e);
            }
        }

        // A server id takes precedence. The transition type is used only when no id was found,
        // e.g. {"transitionTypeId":"X"} updates by TransitionTypes.getTransitionType("X").
        if (targetServerId != null) {
            LOGGER.debug("targetServerId={}", targetServerId);
            transitionContextManager.updateTransitionContextByTargetServerId(targetServerId);
        } else if (StringUtils.isNotBlank(transitionTypeId)) {
            transitionContextManager.updateTransitionContext(TransitionTypes.getTransitionType(transitionTypeId));
        }
    }

}
