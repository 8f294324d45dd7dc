package com.wellerix.migration.cma.master.server.security;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.server.security.jwt.CmaRole;

import jakarta.annotation.security.DenyAll;
import jakarta.annotation.security.PermitAll;
import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.security.access.hierarchicalroles.RoleHierarchy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * Provider for all REST endpoints used to relay the authentication and authorization information
 * from the SecurityContextHolder to the methods in the REST resources. This is needed for finer
 * grained access control.
 * <p>
 * Methods annotated with @PermitAll are always allowed, methods annotated with @DenyAll are blocked.
 */
@Component
@Provider
public class SecurityFilter implements ContainerRequestFilter {
  public final static Response ACCESS_FORBIDDEN = Response.status(Response.Status.FORBIDDEN).build();
  private static final Logger LOGGER = LoggerFactory.getLogger(SecurityFilter.class);
  @Context
  private ResourceInfo resourceInfo;
  private final RoleHierarchy roleHierarchy;

  public SecurityFilter(RoleHierarchy roleHierarchy) {
    this.roleHierarchy = roleHierarchy;
  }

  @Override
  public void filter(ContainerRequestContext requestContext) throws IOException {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    if (!authentication.isAuthenticated()) {
      String message = "Failed to authenticate user %s!!".formatted(authentication.getName());
      LOGGER.warn(message);
      requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
          .entity(message)
          .build());
      return;
    }

    Method resourceMethod = resourceInfo.getResourceMethod();

    if (AnnotationUtils.findAnnotation(resourceMethod, PermitAll.class) != null) {
      return;
    }
    if (AnnotationUtils.findAnnotation(resourceMethod, DenyAll.class) != null) {
      requestContext.abortWith(ACCESS_FORBIDDEN);
      return;
    }

    if (hasOidcAuthorities(authentication)) {
      authenticateWithOidcAuthorities(requestContext, authentication, resourceMethod);
    } else {
      authenticateWithDefaultAuthorities(requestContext, authentication, resourceMethod);
    }
  }

  /**
   * Authenticate user with cma resource name and scope(GET, POST, PUT, DELETE)
   */
  private void authenticateWithOidcAuthorities(ContainerRequestContext requestContext, Authentication authentication, Method resourceMethod) {
    String resourceName = getResourceName();
    if (resourceName.isEmpty()) {
      if (LOGGER.isWarnEnabled()) {
        LOGGER.warn(String.format("Method '%s' has no associated resource name", resourceMethod.getName()));
      }
      return; // resource has no name and cannot be protected
    }

    String scopeName = getScopeName(resourceMethod);
    boolean authorized = authentication
        .getAuthorities()
        .stream()
        .map(CmaRole.class::cast) // cast to CmaRole, assume that there are only CmaRoles in the list
        .flatMap(cmaRole -> cmaRole.getPolicies().stream())
        .filter(cmaPolicy -> cmaPolicy.getResource().equals(resourceName))
        .anyMatch(cmaPolicy -> cmaPolicy.getScopes().contains(scopeName));

    if (!authorized) {
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace(String.format("Forbidden resource '%s', method '%s', scope '%s'", resourceName, resourceMethod.getName(), scopeName));
      }
      requestContext.abortWith(ACCESS_FORBIDDEN);
      return;
    }
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("Security filter passed: resource '%s' method '%s', scope '%s'",
          resourceName, resourceMethod.getName(), scopeName));
    }
  }

  /**
   * Security mechanism where the executed operations are dependent on ROLES that the caller has.
   * The evaluation is done per HTTP request based on @RolesAllowed annotations.
   * Default authorities roles authentication.
   */
  private void authenticateWithDefaultAuthorities(ContainerRequestContext requestContext, Authentication authentication, Method resourceMethod) {
    // check if method or class is annotated with @RolesAllowed and the user has one of the allowed roles
    Set<String> rolesSet = new HashSet<>();
    RolesAllowed rolesAnnotation = AnnotationUtils.findAnnotation(resourceMethod, RolesAllowed.class);
    if (rolesAnnotation != null) {
      rolesSet.addAll(Arrays.asList(rolesAnnotation.value()));
      LOGGER.debug("Roles {} are allowed on method {}!", rolesSet, resourceMethod.getName());
    } else {
      Class<?> resourceClass = resourceInfo.getResourceClass();
      rolesAnnotation = AnnotationUtils.findAnnotation(resourceClass, RolesAllowed.class);
      if (rolesAnnotation != null) {
        rolesSet.addAll(Arrays.asList(rolesAnnotation.value()));
        LOGGER.debug("Roles {} are allowed on class {}!", rolesSet, resourceClass.getName());
      }
    }

    if (CollectionUtils.isNotEmpty(rolesSet) && !isUserAllowed(authentication, rolesSet)) {
      requestContext.abortWith(ACCESS_FORBIDDEN);
    }
  }

  /**
   * Extract resource name by class name or {@link RestResource#name()}
   */
  @NotNull
  private String getResourceName() {
    Class<?> resourceClass = resourceInfo.getResourceClass();
    RestResource restResourceAnnotation = AnnotationUtils.findAnnotation(resourceClass, RestResource.class);
    if (restResourceAnnotation == null) {
      return "";
    }
    return restResourceAnnotation.name().isEmpty()
        ? ClassUtils.getUserClass(resourceClass).getSimpleName()
        : restResourceAnnotation.name();
  }

  /**
   * Extract scope name from method where
   * <ul>
   *   <li>@GET - 'GET'</li>
   *   <li>@POST - 'POST'</li>
   *   <li>@PUT - 'PUT'</li>
   *   <li>@DELETE - 'DELETE'</li>
   * </ul>
   */
  @NotNull
  private String getScopeName(Method resourceMethod) {
    if (AnnotationUtils.findAnnotation(resourceMethod, GET.class) != null) {
      return "GET";
    }
    if (AnnotationUtils.findAnnotation(resourceMethod, POST.class) != null) {
      return "POST";
    }
    if (AnnotationUtils.findAnnotation(resourceMethod, PUT.class) != null) {
      return "PUT";
    }
    if (AnnotationUtils.findAnnotation(resourceMethod, DELETE.class) != null) {
      return "DELETE";
    }
    // use GET by default
    return "GET";
  }

  /**
   * Check defined roles in authentication.
   */
  private boolean isUserAllowed(Authentication authentication, Set<String> rolesSet) {
    return roleHierarchy.getReachableGrantedAuthorities(authentication.getAuthorities())
        .stream()
        .map(GrantedAuthority::getAuthority)
        .anyMatch(rolesSet::contains);
  }

  /**
   * Validate if passed authentication uses oidc 'cma_authorities' claims to define the roles.
   *
   * @return true if all authorities are type of {@link CmaRole}, otherwise false.
   */
  private boolean hasOidcAuthorities(Authentication authentication) {
    if (authentication.getAuthorities().isEmpty()) {
      return false;
    }
    for (GrantedAuthority authority : authentication.getAuthorities()) {
      if (!(authority instanceof CmaRole)) {
        return false;
      }
    }
    return true;
  }
}
