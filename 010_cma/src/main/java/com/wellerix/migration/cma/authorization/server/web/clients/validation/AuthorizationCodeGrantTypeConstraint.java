/*
 * Declares a class-level Bean Validation annotation whose check is carried out by
 * AuthorizationCodeGrantTypeValidator on the annotated request type.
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
 * Class-level check of a client request: the authorization_code grant type needs redirect URIs.
 */
@Documented
@Constraint(validatedBy = AuthorizationCodeGrantTypeValidator.class)
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthorizationCodeGrantTypeConstraint {
    // Default error text when the check fails; each use can override it.
    String message() default "Redirect URIs are mandatory for the authorization_code grant type";

    // Bean Validation requires groups and payload on every constraint. Empty defaults place the
    // check in the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
