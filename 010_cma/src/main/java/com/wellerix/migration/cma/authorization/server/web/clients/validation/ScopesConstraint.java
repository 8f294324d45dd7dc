package com.wellerix.migration.cma.authorization.server.web.clients.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Every scope of the annotated collection must be an OpenID Connect scope or the agent scope.
 */
@Documented
@Constraint(validatedBy = ScopesValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.RECORD_COMPONENT})
@Retention(RetentionPolicy.RUNTIME)
public @interface ScopesConstraint {
    String message() default "Invalid scopes";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
