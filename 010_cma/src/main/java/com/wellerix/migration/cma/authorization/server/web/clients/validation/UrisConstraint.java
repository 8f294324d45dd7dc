/*
 * Declares a Bean Validation constraint that UrisValidator checks. It can be placed on fields,
 * parameters and record components, and it is retained at runtime so validation can find it.
 * message, groups and payload are the members the specification requires.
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
 * Every entry of the annotated collection must be a URI without a fragment.
 */
@Documented
@Constraint(validatedBy = UrisValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.RECORD_COMPONENT})
@Retention(RetentionPolicy.RUNTIME)
public @interface UrisConstraint {
    String message() default "Invalid URIs";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
