/*
 * NotFoundException subtype for a missing Knox token, passing its message through unchanged.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class KnoxTokenNotFoundException extends NotFoundException {
    public KnoxTokenNotFoundException(String message) {
        super(message);
    }
}
