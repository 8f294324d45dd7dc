package com.wellerix.migration.cma.authorization.server.web.clients.validation;

import com.wellerix.migration.cma.authorization.server.web.clients.UpdateClientRequest;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.security.oauth2.core.AuthorizationGrantType;

/**
 * Jakarta validator for ensuring that if AUTHORIZATION_CODE is present in authorizationGrantTypes, then it must be
 * accompanied by a non empty redirect URI set, for the supplied UpdateClientRequest instance.
 *
 * @see AuthorizationGrantType
 */
public class AuthorizationCodeGrantTypeValidator
        implements ConstraintValidator<AuthorizationCodeGrantTypeConstraint, UpdateClientRequest> {
    /**
     * Validates the AUTHORIZATION_CODE grant type constraint of the supplied UpdateClientRequest.
     *
     * @param updateClientRequest the request to validate its authorization grant types.
     * @param cxt provides application context data and action methods.
     * @return true if the grant type constraint is not violated else false.
     */
    @Override
    public boolean isValid(UpdateClientRequest updateClientRequest, ConstraintValidatorContext cxt) {
        // A null request is rejected here, whereas the field-level validators accept null input.
        if (updateClientRequest == null) {
            return false;
        }

        // Null grant types pass here, since @NotEmpty on the field reports that case. For example,
        // {authorization_code} with an empty redirect set is invalid, while {client_credentials}
        // with no redirect URIs is valid.
        return (updateClientRequest.getAuthorizationGrantTypes() == null)
                || !updateClientRequest.getAuthorizationGrantTypes().contains(AuthorizationGrantType.AUTHORIZATION_CODE)
                || (updateClientRequest.getRedirectUris() != null && !updateClientRequest.getRedirectUris().isEmpty());
    }
}
