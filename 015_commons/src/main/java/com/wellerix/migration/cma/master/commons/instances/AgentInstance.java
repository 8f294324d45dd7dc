package com.wellerix.migration.cma.master.commons.instances;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Represents an agent instance within the CMA framework. This annotation is used to conditionally
 * include or exclude a component, configuration, or bean based on the instance type being set
 * to "agent" in the cma.instance.type property.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "agent")
public @interface AgentInstance {
}
