/*
 * Declares a Bean Validation annotation for authentication-method values, including elements of a
 * collection through TYPE_USE; ClientAuthenticationMethodValidator performs the check.
 */
package com.wellerix.migration.cma.authorization.server.web.clients.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated client authentication method must be one the server supports.
 */
@Documented
@Constraint(validatedBy = ClientAuthenticationMethodValidator.class)
@Target({ElementType.TYPE_USE, ElementType.FIELD, ElementType.PARAMETER, ElementType.RECORD_COMPONENT})
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientAuthenticationMethodConstraint {
    // Default error text when the value is rejected; each use can override it.
    String message() default "Invalid client authentication method";

    // Required by Bean Validation; empty means the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
