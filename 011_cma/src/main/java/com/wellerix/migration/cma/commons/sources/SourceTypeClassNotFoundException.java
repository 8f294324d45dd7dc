/*
 * Not-found error for a source type class, built with a fixed message or one embedding the id; the
 * enum constructor passes the constant's name to the String constructor for formatting.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceTypeClassNotFoundException extends NotFoundException {

    public SourceTypeClassNotFoundException() {
        super("Source type class not found!");
    }

    public SourceTypeClassNotFoundException(SourceTypeClassId type) {
        this(type.name());
    }

    public SourceTypeClassNotFoundException(String type) {
        super("Source type class (id: %s) not found!".formatted(type));
    }

}
