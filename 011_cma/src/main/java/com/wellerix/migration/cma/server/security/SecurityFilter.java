/*
 * Enforces the JSR-250 security annotations on JAX-RS resources against the Spring Security
 * authentication held for the current thread. Each request runs these checks in order: an
 * unauthenticated user gets 401 with a message, a method marked @PermitAll passes, and a method
 * marked @DenyAll gets 403. Otherwise the allowed roles come from @RolesAllowed on the method, or
 * on the class if the method has none. When that role set is not empty, the user's authorities,
 * widened through the role hierarchy, must include at least one of those roles or the request gets
 * 403.
 */
package com.wellerix.migration.cma.server.security;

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

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.security.access.hierarchicalroles.RoleHierarchy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
@Provider
public class SecurityFilter implements ContainerRequestFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityFilter.class);
    /**
     * A single prebuilt 403 response, shared by every rejection in this filter and public so other
     * code can use it.
     */
    public static final Response ACCESS_FORBIDDEN = Response.status(Response.Status.FORBIDDEN).build();

    /**
     * Injected by JAX-RS to expose the resource method and class matched for the current request.
     */
    @Context
    private ResourceInfo resourceInfo;

    /**
     * Expands granted authorities so that a role above the required one in the hierarchy also
     * grants access.
     */
    private final RoleHierarchy roleHierarchy;

    public SecurityFilter(RoleHierarchy roleHierarchy) {
        this.roleHierarchy = roleHierarchy;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        // Returns 401 rather than 403 here, and the reply body names the user.
        if (!authentication.isAuthenticated()) {
            String message = "Failed to authenticate user %s!!".formatted(authentication.getName());
            LOGGER.warn(message);
            requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).entity(message).build());
            return;
        }

        Method resourceMethod = resourceInfo.getResourceMethod();

        // @PermitAll on the method takes precedence over @RolesAllowed on the class
        if (AnnotationUtils.findAnnotation(resourceMethod, PermitAll.class) != null) {
            // Do nothing
            return;
        }

        // Only @DenyAll on the method is checked
        if (AnnotationUtils.findAnnotation(resourceMethod, DenyAll.class) != null) {
            requestContext.abortWith(ACCESS_FORBIDDEN);
            return;
        }

        // Method roles replace class roles and are never merged with them: with ADMIN on the class
        // and USER on the method, only USER is accepted.
        Set<String> rolesSet = new HashSet<>();
        // @RolesAllowed on the method takes precedence over @RolesAllowed on the class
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

        //Check if user is allowed.
        if (CollectionUtils.isNotEmpty(rolesSet)) {
            if (!isUserAllowed(authentication, rolesSet)) {
                requestContext.abortWith(ACCESS_FORBIDDEN);
            }
        }
    }

    /**
     * Compares exact authority strings. For example, a user granted ROLE_ADMIN, with the hierarchy
     * ROLE_ADMIN > ROLE_USER, reaches {ROLE_ADMIN, ROLE_USER}, so the required set {ROLE_USER}
     * matches and the user is allowed.
     */
    private boolean isUserAllowed(Authentication authentication, Set<String> rolesSet) {
        return this.roleHierarchy.getReachableGrantedAuthorities(
                        authentication.getAuthorities())
                .stream()
                .map(GrantedAuthority::getAuthority)
                .anyMatch(rolesSet::contains); //Contains any one.
    }
}
