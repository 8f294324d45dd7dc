/*
 * Signals an unusable source type id, quoting it. A null id gives "SourceTypeId 'null' is
 * invalid!".
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class InvalidSourceTypeIdException extends ApiException {
    public InvalidSourceTypeIdException(final SourceTypeId sourceTypeId) {
        super("SourceTypeId '%s' is invalid!".formatted(sourceTypeId));
    }
}
