/*
 * Extension hook for adding data to a transition; the default implementation only writes a debug
 * log line, so implementations that need nothing extra can keep it.
 */
package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface TransitionExtensionService {
    final Logger LOGGER = LoggerFactory.getLogger(TransitionExtensionService.class);

    default void generateAdditionalData(Transition transition) {
        LOGGER.debug("no further data generation");
    }
}
