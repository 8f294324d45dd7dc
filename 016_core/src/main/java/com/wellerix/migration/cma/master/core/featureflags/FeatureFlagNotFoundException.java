/*
 * Raised when a key is not in the registry; the message quotes the requested key.
 */
package com.wellerix.migration.cma.master.core.featureflags;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

class FeatureFlagNotFoundException extends NotFoundException {

    FeatureFlagNotFoundException(String key) {
        super("Unknown feature flag: " + key);
    }
}
