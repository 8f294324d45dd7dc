/*
 * Not-found error raised when a config path cannot be parsed. It takes either a ready message or
 * the path plus the expected number of parts.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ConfigPathParseException extends NotFoundException {

    public ConfigPathParseException(String message) {
        super(message);
    }

    public ConfigPathParseException(String configPath, int expectedPartNum) {
        // For example, arguments ("a.b", 3) give a message naming the path a.b and the required 3
        // parts.
        this("The configPath  %s must have %d parts".formatted(configPath, expectedPartNum));
    }
}
