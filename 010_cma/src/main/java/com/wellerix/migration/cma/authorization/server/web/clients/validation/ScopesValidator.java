package com.wellerix.migration.cma.authorization.server.web.clients.validation;

import com.wellerix.migration.cma.authorization.server.web.clients.CmaScopes;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.Set;

import org.springframework.security.oauth2.core.oidc.OidcScopes;

/**
 * Jakarta validator for validating the scopes that are part of UpdateClientRequest instance.
 */
public class ScopesValidator implements ConstraintValidator<ScopesConstraint, Collection<String>> {

    /**
     * Only the standard OpenID Connect scopes and the agent scope are accepted. A new scope must
     * be added here, or requests using it fail validation.
     */
    private static final Set<String> ALLOWED_SCOPES = Set.of(
            OidcScopes.OPENID,
            OidcScopes.PHONE,
            OidcScopes.ADDRESS,
            OidcScopes.PROFILE,
            OidcScopes.EMAIL,
            CmaScopes.AGENT.scope
    );

    /**
     * Validates if the supplied scopes are allowed scopes.
     *
     * @param scopeValues the scopes to validate.
     * @param cxt provides application context data and action methods.
     * @return true if the scopes are allowed else false.
     */
    @Override
    public boolean isValid(Collection<String> scopeValues, ConstraintValidatorContext cxt) {
        // No scopes requested counts as valid.
        if (scopeValues == null || scopeValues.isEmpty()) {
            return true;
        }

        // A single null or unlisted entry fails the whole collection. Matching is exact and
        // case-sensitive, so "OpenID" is rejected.
        return scopeValues.stream()
                .allMatch(scopeValue -> scopeValue != null && ALLOWED_SCOPES.contains(scopeValue));
    }
}
