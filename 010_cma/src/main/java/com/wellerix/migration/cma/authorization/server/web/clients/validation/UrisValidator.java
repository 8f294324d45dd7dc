package com.wellerix.migration.cma.authorization.server.web.clients.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

/**
 * Jakarta validator for ensuring that a collection of URI strings supplied externally are valid, and they can be
 * translated to java.net.URI instances without a fragment.
 */
public class UrisValidator implements ConstraintValidator<UrisConstraint, Collection<String>> {

    /**
     * Validates if the supplied URI strings are valid, and they can be translated to java.net.URI instances.
     *
     * @param uris the URI strings to validate.
     * @param cxt provides application context data and action methods.
     * @return true if the URI strings are valid, have no fragment and they can be translated to java.net.URI
     *         instances else false.
     * @see URI
     */
    @Override
    public boolean isValid(Collection<String> uris, ConstraintValidatorContext cxt) {
        // Null or empty counts as valid, since this constraint checks form only and not presence.
        if (uris == null || uris.isEmpty()) {
            return true;
        }

        return uris.stream().allMatch(this::isValidUri);
    }

    private boolean isValidUri(String uriString) {
        if (uriString == null) {
            return false;
        }
        try {
            URI validUri = new URI(uriString);
            return validUri.getFragment() == null;
        } catch (URISyntaxException e) {
            // A syntax error is reported as invalid rather than thrown.
            return false;
        }
    }
}
