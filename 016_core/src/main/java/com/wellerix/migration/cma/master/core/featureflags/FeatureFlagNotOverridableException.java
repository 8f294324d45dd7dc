/*
 * Raised by setOverride when the flag's definition forbids runtime overrides; the message quotes
 * the rejected key.
 */
package com.wellerix.migration.cma.master.core.featureflags;

import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;

class FeatureFlagNotOverridableException extends ValidationException {

    FeatureFlagNotOverridableException(String key) {
        super("Feature flag '" + key + "' is not runtimeOverridable");
    }
}
