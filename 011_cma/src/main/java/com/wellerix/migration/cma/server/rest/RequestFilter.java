/*
 * Runs before the resource method for each request and, for authenticated callers, loads
 * per-request context from the URI or body. It tests the path or full URI against several
 * patterns, and on a match sets transition, target or source context through the three injected
 * managers, using path parameters, query parameters or a JSON body. Each pattern is tested on its
 * own with find, so one request can trigger several updates. Plugin paths are also checked against
 * the plugin id reported by the transition context manager. Plugin mismatches and unauthenticated
 * callers are rejected with 403.
 */
package com.wellerix.migration.cma.server.rest;

import com.wellerix.migration.cma.commons.context.SourceContextManager;
import com.wellerix.migration.cma.commons.context.TargetContextManager;
import com.wellerix.migration.cma.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.transitions.TransitionService;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.Priority;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.server.ContainerRequest;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@Provider
@Priority(1)
/**
 * Filters all http request, checks its URI with regular expressions and sets TransitionContext object.
 * In order to be able to set context into TransitionContext object, some request parameter has to be provided.
 * Supported requests:
 *  - /transitions/{id} - transitionId value has to be provided
 *  -/targets/settings - targetServerId value has to be provided as query parameter.
 *                        TargetTypeId is optional, if provided it will be set too
 *  - /targets/servers - targetServerId optional path parameter or value inside request body has to be provided
 */
public class RequestFilter implements ContainerRequestFilter {

  @Context
  private HttpServletRequest httpServletRequest;

  /**
   * Patterns are applied with find, so they can match anywhere in the string; the path
   * "transitions/42/plugins/x/run" matches both this pattern and PLUGINS_PATTERN.
   */
  private static final Pattern TRANSITIONS_PATTERN = Pattern.compile("transitions/([0-9]+)");
  private static final Pattern TRANSITION_SETTINGS_PATTERN = Pattern.compile("transitions/settings");
  /**
   * The group is empty for "targets/servers" and "targets/servers/" and holds the id for
   * "targets/servers/9"; processTargetsRequest branches on that.
   */
  private static final Pattern TARGETS_PATTERN = Pattern.compile("targets/servers/?([0-9]*)");
  /**
   * Applied to the full request URI, because the id sits in the query string;
   * "targets/settings?x=1&targetServerId=12" captures 12.
   */
  private static final Pattern TARGETS_SETTINGS_PATTERN = Pattern.compile("targets/settings?.*targetServerId=([0-9]+).*");
  /**
   * Also applied to the full URI; it requires a numeric sourceServerId followed later by a
   * non-empty sourceClusterId, in that order.
   */
  private static final Pattern SOURCE_COMMAND_SETTINGS_PATTERN =  Pattern.compile("sources/commands/settings?.*sourceServerId=([0-9]+).*sourceClusterId=([^&]+)&?.*");
  /**
   * Captures the segment after "plugins/" only when another slash follows, so "plugins/abc/list"
   * gives "abc" and a bare "plugins/abc" does not match.
   */
  private static final Pattern PLUGINS_PATTERN = Pattern.compile("plugins/(\\w*)/");

  /**
   * Injected as TransitionService and also used for the plugin-id lookup.
   */
  private final TransitionContextManager transitionContextManager;

  private final TargetContextManager targetContextManager;

  private final SourceContextManager sourceContextManager;

  public RequestFilter(TransitionService transitionContextManager, TargetContextManager targetContextManager,
                       SourceContextManager sourceContextManager) {
    this.transitionContextManager = transitionContextManager;
    this.targetContextManager = targetContextManager;
    this.sourceContextManager = sourceContextManager;
  }

  @Override
  public void filter(ContainerRequestContext requestContext) throws IOException {
    // Takes the authentication stored for the current thread; the context-loading checks run only
    // when it reports itself authenticated.
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    if (authentication.isAuthenticated()) {
      // getPath excludes the query string, so the path-based patterns are tested here and the
      // query-based ones against the full request URI below.
      Matcher matcher = TRANSITIONS_PATTERN.matcher(requestContext.getUriInfo().getPath());
      if (matcher.find()) {
        processTransitionsRequest(requestContext);
      }
      Matcher transitionSettingsMatcher = TRANSITION_SETTINGS_PATTERN.matcher(requestContext.getUriInfo().getPath());
      if (transitionSettingsMatcher.find()) {
        processTransitionSettingsRequest(requestContext);
      }
      Matcher targetsMatcher = TARGETS_PATTERN.matcher(requestContext.getUriInfo().getPath());
      if (targetsMatcher.find()) {
        processTargetsRequest(requestContext, targetsMatcher);
      }
      // The cast to Jersey's ContainerRequest gives the absolute request URI including its query,
      // which the settings patterns need.
      Matcher userSettingsMatcher =  TARGETS_SETTINGS_PATTERN.matcher(((ContainerRequest) requestContext).getRequestUri().toString());
      if (userSettingsMatcher.find()) {
        processTargetsSettingsRequest(requestContext);
      }
      Matcher sourceCommandSettingsMatcher = SOURCE_COMMAND_SETTINGS_PATTERN.matcher(((ContainerRequest) requestContext).getRequestUri().toString());
      if(sourceCommandSettingsMatcher.find()){
        processSourceCommandSettingsRequest(requestContext);
      }
      Matcher pluginMatcher = PLUGINS_PATTERN.matcher(requestContext.getUriInfo().getPath());

      // A blank capture, as in "plugins//", skips the check; otherwise the segment must equal the
      // plugin id ignoring case, so "Abc" against "abc" passes.
      if(pluginMatcher.find()  && StringUtils.isNotBlank(pluginMatcher.group(1))){
        PluginId pluginId = transitionContextManager.getPluginId();
        if(!StringUtils.equalsIgnoreCase(pluginId.getId(), pluginMatcher.group(1))){
          // abortWith makes the runtime answer with 403 instead of calling the resource method.
          requestContext.
                  abortWith(Response.status(Response.Status.FORBIDDEN)
                .entity("Can not access, current plugin is not %s".formatted(pluginMatcher.group(1))).build());
        }

      }
    } else {
      // An unauthenticated request gets 403 with the principal's name in both the log and the
      // response body, and no context is set.
      String message = "Failed to authenticate user %s!!".formatted(authentication.getName());
      log.warn(message);
      requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).
          entity(message).build());
    }
  }

  /**
   * Relies on the matched resource template naming its parameter "id"; a non-numeric value makes
   * parseLong throw NumberFormatException, which propagates out of the filter.
   */
  private void processTransitionsRequest(ContainerRequestContext requestContext) {
    //transitionId - has always a value, otherwise it is not a valid transitions request
    MultivaluedMap<String, String> pathParams = requestContext.getUriInfo().getPathParameters();
    Long transitionId = Long.parseLong(pathParams.get("id").get(0));
    log.debug("transitionId={}", transitionId);
    transitionContextManager.updateTransitionContext(transitionId);
  }

  /**
   * Only the first sourceViewId value is used, passed on as a raw string; without that parameter
   * nothing is updated.
   */
  private void processTransitionSettingsRequest(ContainerRequestContext requestContext){
    MultivaluedMap<String, String> queryParameters = requestContext.getUriInfo().getQueryParameters();
    if(queryParameters.containsKey("sourceViewId")){
      String sourceViewId = queryParameters.get("sourceViewId").get(0);
      log.debug("sourceViewId={}", sourceViewId);
      sourceContextManager.updateSourceContext(sourceViewId);
    }
  }

  /**
   * Runs only when the full URI carries a numeric targetServerId, so the parameter is present;
   * with repeated values only the first is used.
   */
  private void processTargetsSettingsRequest(ContainerRequestContext requestContext){
    //targetServerId - has always a value, otherwise it is not a valid targets request
    MultivaluedMap<String, String> queryParameters = requestContext.getUriInfo().getQueryParameters();
    Long targetServerId = Long.parseLong(queryParameters.get("targetServerId").get(0));
    log.debug("targetServerId={}", targetServerId);
    // The transition context is updated from the server id before the optional target type is
    // applied.
    transitionContextManager.updateTransitionContextByTargetServerId(targetServerId);

    //TargetTypeId - is an optional parameter, has to be set only if provide in query parameter
    if (queryParameters.containsKey("targetTypeId")) {
      String targetTypeIdParamValue = queryParameters.get("targetTypeId").get(0);
      try {
        // The enum lookup is exact and case-sensitive, so an unknown or differently cased name
        // raises IllegalArgumentException.
        TargetTypeId targetTypeId = TargetTypeId.valueOf(targetTypeIdParamValue);
        log.debug("targetTypeId={}", targetTypeId);
        targetContextManager.updateTargetContext(targetTypeId);
      } catch (IllegalArgumentException e) {
        throw new ValidationException("Invalid TargetTypeId: '%s'!!".formatted(targetTypeIdParamValue), e);
      }
    }
  }

  /**
   * The URI pattern ensures both query parameters exist, so get(0) has a value; the server id must
   * parse as a number while the cluster id is taken as given, and the two form the source key.
   */
  private void processSourceCommandSettingsRequest(ContainerRequestContext requestContext) {
    MultivaluedMap<String, String> queryParameters = requestContext.getUriInfo().getQueryParameters();

    Long sourceServerId = Long.parseLong(queryParameters.get("sourceServerId").get(0));
    String sourceClusterId = queryParameters.get("sourceClusterId").get(0);

    log.debug("sourceServerId={}, sourceClusterId={}", sourceServerId, sourceClusterId);
    sourceContextManager.updateSourceContext(SourcePK.builder()
        .sourceServerId(sourceServerId)
        .sourceClusterId(sourceClusterId)
        .build());
  }

  /**
   * Prefers a target server id from the path, else from the body; only when neither yields one
   * does it fall back to a body transitionTypeId, and with neither no context changes.
   */
  private void processTargetsRequest(ContainerRequestContext requestContext, Matcher targetsMatcher) {
    Long targetServerId = null;
    String transitionTypeId = null;

    // A non-empty capture relies on the template naming the path parameter targetServerId, and the
    // body is then left untouched.
    if (StringUtils.isNotBlank(targetsMatcher.group(1))) {
      //targetServerId is a path parameter
      MultivaluedMap<String, String> pathParams = requestContext.getUriInfo().getPathParameters();
      targetServerId = Long.parseLong(pathParams.get("targetServerId").get(0));
    } else {
      //it seems that we have to read the value from the request body
      try {
        StringWriter writer = new StringWriter();
        // The entity stream can be read only once, so the whole body is copied as UTF-8 text
        // before parsing and a fresh stream is set afterwards.
        IOUtils.copy(requestContext.getEntityStream(), writer, "UTF-8");
        String body = writer.toString();

        if (StringUtils.isNotEmpty(body)) {
          @SuppressWarnings("unchecked")
          Map<String, Object> bodyMap = new ObjectMapper().readValue(body, HashMap.class);
          // targetServerId wins over id; values go through toString, so a JSON number 7 or a
          // string "7" both give 7L, while 7.5 fails parsing and surfaces as ApiException.
          if (bodyMap.containsKey("targetServerId") && bodyMap.get("targetServerId") != null) {
            targetServerId = Long.parseLong(bodyMap.get("targetServerId").toString());
          } else if (bodyMap.containsKey("id") && bodyMap.get("id") != null) {
            targetServerId = Long.parseLong(bodyMap.get("id").toString());
          } else {
            log.warn("Missing targetServerId in the request {}", requestContext.getUriInfo());
          }

          // Read even when a server id was found, but used only if none was.
          if (bodyMap.containsKey("transitionTypeId") && bodyMap.get("transitionTypeId") != null) {
            transitionTypeId = bodyMap.get("transitionTypeId").toString();
          }
        }
        //the body has been consumed, so it is put back for the resource method
        requestContext.setEntityStream(IOUtils.toInputStream(body, StandardCharsets.UTF_8));

      } catch (Exception e) {
        // Each failure inside the try, including I/O, JSON and number-parsing errors, is wrapped
        // in ApiException, so the resource method is not reached.
        throw new ApiException("Exception during request body processing", e);
      }
    }
    if (targetServerId != null) {
      //targetServerId has been set -> update TransitionContext object
      log.debug("targetServerId={}", targetServerId);
      transitionContextManager.updateTransitionContextByTargetServerId(targetServerId);
    } else if (StringUtils.isNotBlank(transitionTypeId)) {
      //fall back to the transition type from the request body
      transitionContextManager.updateTransitionContext(TransitionTypes.getTransitionType(transitionTypeId));
    }
  }
}
