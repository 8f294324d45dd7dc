package com.wellerix.migration.cma.commons.core;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Annotation for classes that represent REST resources.
 * 
 * <p>Use this annotation to mark classes that should be treated as REST controllers
 * and automatically configured with JSON consumption and production.</p>
 * 
 * <p>This is a composed annotation that combines:</p>
 * <ul>
 *   <li>Spring's {@link Component} annotation for component scanning</li>
 *   <li>Jakarta's {@link Produces} and {@link Consumes} for JSON support</li>
 * </ul>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Component
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public @interface RestResource {}
