package com.wellerix.migration.cma.authorization.server.web.clients.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Set;

import org.springframework.security.oauth2.core.AuthorizationGrantType;

/**
 * Jakarta validator for ensuring that the supplied authorization grant type value provided externally is valid and it can be mapped
 * to a Spring framework class AuthorizationGrantType instances.
 *
 * @see AuthorizationGrantType
 */
public class AuthorizationGrantTypeValidator
        implements ConstraintValidator<AuthorizationGrantTypeConstraint, AuthorizationGrantType> {

    /**
     * AuthorizationGrantType can wrap any string, so it is not limited like an enum. Membership is
     * therefore checked by getValue() against this list, and any value not listed is rejected. A
     * newly supported grant type must be added here.
     */
    private static final Set<String> ALLOWED_GRANT_TYPES = Set.of(
            AuthorizationGrantType.AUTHORIZATION_CODE.getValue(),
            AuthorizationGrantType.CLIENT_CREDENTIALS.getValue(),
            AuthorizationGrantType.REFRESH_TOKEN.getValue(),
            AuthorizationGrantType.DEVICE_CODE.getValue(),
            AuthorizationGrantType.JWT_BEARER.getValue(),
            AuthorizationGrantType.TOKEN_EXCHANGE.getValue()
    );

    /**
     * Validates if the supplied grant type value corresponds to a valid Spring class AuthorizationGrantType.
     *
     * @param grantTypeValue the grant type value to validate.
     * @param cxt provides application context data and action methods.
     * @return true if the grant type value can be mapped to an AuthorizationGrantType else false.
     */
    @Override
    public boolean isValid(AuthorizationGrantType grantTypeValue, ConstraintValidatorContext cxt) {
        // A null element is invalid, so a set that contains null fails the request.
        return grantTypeValue != null && ALLOWED_GRANT_TYPES.contains(grantTypeValue.getValue());
    }
}
