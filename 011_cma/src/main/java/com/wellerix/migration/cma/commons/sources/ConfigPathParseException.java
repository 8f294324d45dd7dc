/*
 * Not-found exception for a config path that does not split into the expected number of parts.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class ConfigPathParseException extends NotFoundException {
    public ConfigPathParseException(final String message) {
        super(message);
    }

    public ConfigPathParseException(final String configPath, final int expectedPartNum) {
        // For example, ("a.b", 3) gives the message "The configPath  a.b must have 3 parts".
        this("The configPath  %s must have %d parts".formatted(configPath, expectedPartNum));
    }
}
