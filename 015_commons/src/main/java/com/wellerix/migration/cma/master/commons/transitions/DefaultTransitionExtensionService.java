/*
 * Fallback TransitionExtensionService with no directories to offer: both lookups log a warning
 * naming the transition id and return an empty string, not null.
 */
package com.wellerix.migration.cma.master.commons.transitions;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultTransitionExtensionService implements TransitionExtensionService {
    @Override
    public String getHqlsDir(Long transition) {
        LOGGER.warn("No HQLs directory configured for transition {}", transition);
        return "";
    }

    @Override
    public String getTransitionDir(Long transitionId) {
        LOGGER.warn("No Transition directory found for transition {}", transitionId);
        return "";
    }
}
