package com.wellerix.migration.cma.agent.server.config;

import jakarta.annotation.security.DenyAll;
import jakarta.annotation.security.PermitAll;
import jakarta.annotation.security.RolesAllowed;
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

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * A bridge filter to translate Jakarta security annotations on Jersey
 * resources/methods to Spring's Security context.
 * <p>
 * This filter intercepts incoming requests and performs role-based authorization
 * checks based on the following annotations:
 * <ol>
 * <li>{@link PermitAll}: Allows access to all.
 * <li>{@link DenyAll}: Denies access to all.
 * <li>{@link RolesAllowed}: Checks against Spring GrantedAuthorities.
 * </ol>
 */
@Slf4j
@Component
@Provider
public class SpringSecurityJerseyBridgeFilter implements ContainerRequestFilter {

    /**
     * Jersey injects the matched resource method and class here; both annotation lookups below
     * read from it.
     */
    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(final ContainerRequestContext requestContext) throws IOException {
        // 1. Get the current authentication from the Spring SecurityContext.
        final Authentication authentication =
                SecurityContextHolder.getContext().getAuthentication();

        // Annotations are only evaluated for authenticated requests; this path returns without
        // aborting.
        if (authentication == null || !authentication.isAuthenticated()) {
            // Unauthenticated requests are not handled by this filter.
            LOGGER.debug("No authenticated user found in SecurityContextHolder");
            return;
        }

        final Method resourceMethod = resourceInfo.getResourceMethod();

        // 2. @PermitAll: If present, allow access immediately.
        if (AnnotationUtils.findAnnotation(resourceMethod, PermitAll.class) != null) {
            // @PermitAll is tested before @DenyAll, so a method carrying both is permitted. Both
            // are looked up on the method only, not the class.
            return;
        }

        // 3. @DenyAll: If present, deny access immediately.
        if (AnnotationUtils.findAnnotation(resourceMethod, DenyAll.class) != null) {
            requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).build());
            return;
        }

        // 4. @RolesAllowed: Check roles.
        final Set<String> rolesSet = new HashSet<>();
        RolesAllowed rolesAnnotation =
                AnnotationUtils.findAnnotation(resourceMethod, RolesAllowed.class);
        if (rolesAnnotation != null) {
            // A method-level @RolesAllowed replaces the class-level one entirely; the two role
            // lists are never merged.
            rolesSet.addAll(Arrays.asList(rolesAnnotation.value()));
        } else {
            // If not on the method, check the class level.
            final Class<?> resourceClass = resourceInfo.getResourceClass();
            rolesAnnotation =
                    AnnotationUtils.findAnnotation(resourceClass, RolesAllowed.class);
            if (rolesAnnotation != null) {
                rolesSet.addAll(Arrays.asList(rolesAnnotation.value()));
            }
        }

        // If @RolesAllowed is not present, the request is let through.
        if (rolesSet.isEmpty()) {
            // An empty @RolesAllowed({}) also reaches this point and is let through.
            return;
        }

        // 5. Perform the role check against Spring's authorities.
        if (!isUserAllowed(authentication, rolesSet)) {
            // Roles match authority strings exactly and case-sensitively, so "ROLE_CMA_ADMIN"
            // matches only an authority named "ROLE_CMA_ADMIN", not "CMA_ADMIN". Any single match
            // is enough.
            LOGGER.debug(
                    "Access denied for user '{}' on resource method '{}'",
                    authentication.getName(),
                    resourceMethod.getName());
            requestContext.abortWith(
                    Response.status(Response.Status.FORBIDDEN).build());
        }
    }

    /**
     * Checks if the user has any of the allowed roles.
     *
     * @param authentication The current user's authentication object from Spring's SecurityContext.
     * @param roles The set of roles allowed for the resource.
     * @return true if the user has at least one of the allowed roles, false otherwise.
     */
    private boolean isUserAllowed(final Authentication authentication, final Set<String> roles) {
        // Get the user's authorities and check for any match with the allowed roles.
        // This assumes the role names in @RolesAllowed correspond to Spring's GrantedAuthority strings.
        return authentication.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority)
                .anyMatch(roles::contains);
    }
}
