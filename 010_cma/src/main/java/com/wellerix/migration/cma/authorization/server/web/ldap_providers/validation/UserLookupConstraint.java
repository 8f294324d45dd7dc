package com.wellerix.migration.cma.authorization.server.web.ldap_providers.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class-level check of an LDAP provider request: users must be found either by a DN pattern or by
 * a search base together with a search filter.
 */
@Documented
@Constraint(validatedBy = UserLookupValidator.class)
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface UserLookupConstraint {
    String message() default "Either the user DN pattern or both the user search DN and the user filter DN must be set";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
