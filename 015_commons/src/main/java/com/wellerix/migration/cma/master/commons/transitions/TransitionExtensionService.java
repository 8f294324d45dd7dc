package com.wellerix.migration.cma.master.commons.transitions;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface TransitionExtensionService {
    /**
     * Interface fields are implicitly public static final, so every implementation shares this
     * logger with the default hooks.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(TransitionExtensionService.class);

    /**
     * takes {@link Transition} and any additional request properties,
     * and generates any additional data needed.
     * The default implementation does nothing.
     *
     * @param transition                  the {@link Transition}
     * @param additionalRequestProperties any additional properties of the request
     */
    default void generateAdditionalData(Transition transition, Map<String, Object> additionalRequestProperties) {
        LOGGER.debug("no further data generation");
    }

    /**
     * processes any additional data of the {@link Transition}.
     * The default implementation does nothing.
     *
     * @param transition the {@link Transition}
     */
    default void processAdditionalData(Transition transition) {
        LOGGER.debug("no further data processing");
    }

    /**
     * delete any data you may have stored.
     * The default implementation does nothing.
     *
     * @param transitionId the {@link Transition} id
     */
    default void deleteAdditionalData(long transitionId) {
        // This takes a primitive long, unlike the Long of the directory methods, so passing a null
        // Long throws on unboxing.
        LOGGER.debug("no further data to delete");
    }

    /**
     * returns the folder with the HQL scripts of the transition.
     */
    String getHqlsDir(Long transitionId);

    /**
     * Unlike the three data hooks, neither directory lookup has a default, so every implementation
     * must supply both.
     */
    String getTransitionDir(Long transitionId);

}
