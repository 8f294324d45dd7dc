/*
 * Validation error raised when the chosen source type is wrong, offering a fixed message, one
 * naming the rejected type, or one contrasting the selected type with the actual one.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.exceptions.ValidationException;

public class WrongSourceTypeSelectedException extends ValidationException {

    public WrongSourceTypeSelectedException() {
        super("Wrong source type was selected!");
    }

    public WrongSourceTypeSelectedException(String type) {
        super("Wrong source type was selected: %s".formatted(type));
    }

    public WrongSourceTypeSelectedException(String selectedType, String actualType) {
        super("Wrong source type was selected! Selected: %s, actual: %s".formatted(selectedType, actualType));
    }

}
