/*
 * Enforces per-endpoint permissions for signed-in users, once per request. Anonymous or absent
 * authentication passes through, and a token that is not authenticated gets 401. Otherwise every
 * authority must be a CmaRole, or the session is dropped and an exception is thrown. With
 * CmaRoles, the request is resolved to its handler method. The controller's resource name and an
 * HTTP-verb scope are read from annotations, and the request proceeds only if some role has a
 * policy for that resource that lists that scope.
 */
package com.wellerix.migration.cma.authorization.server.federation;

import com.wellerix.migration.cma.authorization.server.federation.dto.CmaRole;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.handler.HandlerMappingIntrospector;

@Component
public class RestControllerAccessFilter extends OncePerRequestFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestControllerAccessFilter.class);

    /**
     * Used to find which controller method Spring MVC would dispatch the current request to.
     */
    private final HandlerMappingIntrospector introspector;

    public RestControllerAccessFilter(HandlerMappingIntrospector introspector) {
        this.introspector = introspector;
    }

    @Override
    protected void doFilterInternal(
        HttpServletRequest request,
        HttpServletResponse response,
        FilterChain filterChain
    ) throws ServletException, IOException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // With no identity there is nothing to check, so the request continues untouched.
        if (authentication == null || authentication instanceof AnonymousAuthenticationToken) {
            filterChain.doFilter(request, response);
        } else {
            // A token that is present but not authenticated is rejected with 401, and the chain
            // stops.
            if (!authentication.isAuthenticated()) {
                String message = "Failed to authenticate user %s!!".formatted(authentication.getName());
                LOGGER.warn(message);
                response.sendError(HttpStatus.UNAUTHORIZED.value(), message);
                return;
            }
            LOGGER.info("Auth: {}", authentication.getClass().getName());
            boolean authorized = true;
            if (hasOidcAuthorities(authentication)) {
                HandlerMethod handlerMethod = getHandlerMethod(request);
                // If the request has no controller-method handler, such as an unmatched path,
                // authorized stays true and the request continues.
                if (handlerMethod != null) {
                    authorized = authorizeWithOidcAuthorities(
                        authentication,
                        getResourceName(handlerMethod.getBeanType()),
                        handlerMethod.getMethod(),
                        response
                    );
                }
                // When access is denied, the error response has already been sent, so the chain
                // must not run.
                if (authorized) {
                    filterChain.doFilter(request, response);
                }
            } else {
                // getSession(false) avoids creating a session just to invalidate it, and
                // invalidating it first keeps the rejected identity out of the next request.
                HttpSession session = request.getSession(false);
                if (session != null) {
                    session.invalidate();
                }
                throw new InvalidAuthoritiesException(authentication.getClass().getName());
            }
        }
    }

    private boolean authorizeWithOidcAuthorities(
        Authentication authentication,
        String resourceName,
        Method resourceMethod,
        HttpServletResponse response
    ) throws IOException {
        if (resourceName.isEmpty()) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("Method '{}' has no associated resource name", resourceMethod.getName());
            }
        } else {
            String scopeName = getScopeName(resourceMethod);
            // The cast relies on hasOidcAuthorities having confirmed that every authority is a
            // CmaRole; one matching policy across all roles is enough.
            boolean authorized = authentication.getAuthorities().stream()
                .map(CmaRole.class::cast)
                .flatMap(cmaRole -> cmaRole.getPolicies().stream())
                .filter(cmaPolicy -> cmaPolicy.getResource().equals(resourceName))
                .anyMatch(cmaPolicy -> cmaPolicy.getScopes().contains(scopeName));
            if (!authorized) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace(
                        "Forbidden resource '{}', method '{}', scope '{}'",
                        resourceName,
                        resourceMethod.getName(),
                        scopeName
                    );
                }
                response.sendError(HttpStatus.FORBIDDEN.value());
                return false;
            } else {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace(
                        "Security filter passed: resource '{}' method '{}', scope '{}'",
                        resourceName,
                        resourceMethod.getName(),
                        scopeName
                    );
                }
            }
        }
        return true;
    }

    /**
     * Asks each handler mapping in order and takes the first non-null chain.
     */
    private HandlerMethod getHandlerMethod(HttpServletRequest request) {
        HandlerExecutionChain handlerExecutionChain = introspector.getHandlerMappings()
            .stream()
            .map(handlerMapping -> {
                try {
                    return handlerMapping.getHandler(request);
                } catch (Exception e) {
                    // getHandler throws checked exceptions, which a lambda cannot pass on, so they
                    // are wrapped in an unchecked type.
                    throw new HandlerResolvingException(e);
                }
            })
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null); // null if not found resource handler
        if (handlerExecutionChain != null) {
            Object handler = handlerExecutionChain.getHandler();
            // Only annotated controller methods yield a HandlerMethod; any other kind of handler
            // gives null.
            if (handler instanceof HandlerMethod handlerMethod) {
                return handlerMethod;
            }
        }
        return null;
    }

    @NotNull
    private String getResourceName(Class<?> resourceClass) {
        RestController restControllerAnnotation = AnnotationUtils.findAnnotation(resourceClass, RestController.class);
        if (restControllerAnnotation == null) {
            return "";
        }
        return restControllerAnnotation.value().isEmpty()
            ? ClassUtils.getUserClass(resourceClass).getSimpleName()
            : restControllerAnnotation.value();
    }

    @NotNull
    private String getScopeName(Method resourceMethod) {
        if (AnnotationUtils.findAnnotation(resourceMethod, GetMapping.class) != null) {
            return "GET";
        }
        if (AnnotationUtils.findAnnotation(resourceMethod, PostMapping.class) != null) {
            return "POST";
        }
        if (AnnotationUtils.findAnnotation(resourceMethod, PutMapping.class) != null) {
            return "PUT";
        }
        if (AnnotationUtils.findAnnotation(resourceMethod, DeleteMapping.class) != null) {
            return "DELETE";
        }
        return "GET";
    }

    /**
     * True only when there is at least one authority and every one is a CmaRole; an empty set
     * returns false and so leads to the rejection path.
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
