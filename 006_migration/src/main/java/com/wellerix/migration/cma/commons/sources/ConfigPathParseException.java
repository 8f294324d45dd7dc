package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

/**
 * Thrown when a config path doesn't have the expected number of parts.
 */
public class ConfigPathParseException extends NotFoundException {

    public ConfigPathParseException(String message) {
        super(message);
    }

    /**
     * Example: ("k", 3) gives "The configPath  k must have 3 parts". Handlers for
     * NotFoundException also catch this.
     */
    public ConfigPathParseException(String configPath, int expectedPartNum) {
        this(String.format("The configPath  %s must have %d parts", configPath, expectedPartNum));
    }
}
