package com.wellerix.migration.cma.authorization.server.web.ldap_providers.validation;

import com.wellerix.migration.cma.authorization.server.web.ldap_providers.UpsertLdapProviderRequest;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * The LDAP bind authenticator needs a way to find the user's DN: a DN pattern, or a search base
 * with a filter (the same condition SecurityConfig uses to build it). Without either the provider
 * would fail at the next start, so such a request is rejected up front.
 */
public class UserLookupValidator implements ConstraintValidator<UserLookupConstraint, UpsertLdapProviderRequest> {

    @Override
    public boolean isValid(UpsertLdapProviderRequest request, ConstraintValidatorContext context) {
        if (request == null) {
            return false;
        }
        return StringUtils.isNotBlank(request.userDn())
                || (StringUtils.isNotBlank(request.userSearchDn()) && StringUtils.isNotBlank(request.userFilterDn()));
    }
}
