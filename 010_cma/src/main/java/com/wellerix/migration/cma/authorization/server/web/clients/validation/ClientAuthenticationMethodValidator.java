package com.wellerix.migration.cma.authorization.server.web.clients.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Set;

import org.springframework.security.oauth2.core.ClientAuthenticationMethod;

/**
 * Jakarta validator for ensuring that the supplied client authentication method value provided externally is valid,
 * and it can be mapped to a Spring framework class ClientAuthenticationMethod instances.
 *
 * @see ClientAuthenticationMethod
 */
public class ClientAuthenticationMethodValidator
        implements ConstraintValidator<ClientAuthenticationMethodConstraint, ClientAuthenticationMethod> {

    /**
     * ClientAuthenticationMethod can wrap any string, so it is checked by getValue() against this
     * list. NONE is included, which lets a client be registered with no client authentication at
     * all. Removing it would reject such clients, and any method not listed is rejected.
     */
    private static final Set<String> ALLOWED_AUTH_METHODS = Set.of(
            ClientAuthenticationMethod.CLIENT_SECRET_POST.getValue(),
            ClientAuthenticationMethod.TLS_CLIENT_AUTH.getValue(),
            ClientAuthenticationMethod.CLIENT_SECRET_BASIC.getValue(),
            ClientAuthenticationMethod.CLIENT_SECRET_JWT.getValue(),
            ClientAuthenticationMethod.SELF_SIGNED_TLS_CLIENT_AUTH.getValue(),
            ClientAuthenticationMethod.NONE.getValue(),
            ClientAuthenticationMethod.PRIVATE_KEY_JWT.getValue()
    );

    /**
     * Validates if the supplied client authentication method value corresponds to a valid Spring class ClientAuthenticationMethod.
     *
     * @param authMethodValue the client authentication method value to validate.
     * @param cxt provides application context data and action methods.
     * @return true if the client authentication method value can be mapped to an ClientAuthenticationMethod else false.
     */
    @Override
    public boolean isValid(ClientAuthenticationMethod authMethodValue, ConstraintValidatorContext cxt) {
        // Only single elements reach this method. A null element is invalid, while a null or empty
        // set is never passed in.
        return authMethodValue != null && ALLOWED_AUTH_METHODS.contains(authMethodValue.getValue());
    }
}
