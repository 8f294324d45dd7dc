/*
 * Validation error for choosing the wrong cluster type. It offers a generic message, one naming
 * the rejected type, or one comparing the selected type with the actual type.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;

public class WrongClusterTypeSelectedException extends ValidationException {

    public WrongClusterTypeSelectedException() {
        super("Wrong cluster type was selected!");
    }

    public WrongClusterTypeSelectedException(String type) {
        super("Wrong cluster type was selected: %s".formatted(type));
    }

    public WrongClusterTypeSelectedException(String selectedType, String actualType) {
        super("Wrong cluster type was selected! Selected: %s, actual: %s".formatted(selectedType, actualType));
    }

}
