/*
 * Hook points for generating, processing and deleting extra per-transition data. Each default only
 * writes a debug log, so an implementer overrides just the stages it needs.
 */
package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface TransitionExtensionService {
    static final Logger LOGGER = LoggerFactory.getLogger(TransitionExtensionService.class);
   
    default void generateAdditionalData(Transition tr, Map<String, Object> additionalRequestProperties) {
    	LOGGER.debug("no further data generation");
    }

    default void processAdditionalData(Transition tr) {
    	LOGGER.debug("no further data processing");
    }

    /**
     * Takes a primitive long, so a caller holding a null Long gets a NullPointerException when it
     * is unboxed.
     */
    default void deleteAdditionalData(long transitionId) {
    	LOGGER.debug("no further data to delete");
    }
}
