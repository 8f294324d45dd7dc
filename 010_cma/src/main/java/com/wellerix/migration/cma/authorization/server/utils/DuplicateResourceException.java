/*
 * Unchecked error naming a resource file and the resource names in it that files merged earlier
 * already defined.
 */
package com.wellerix.migration.cma.authorization.server.utils;

import java.nio.file.Path;
import java.util.List;

public class DuplicateResourceException extends RuntimeException {

    public DuplicateResourceException(List<String> alreadyExistLines, Path resourceFile) {
        super("Resource file '%s' provides lines already exist in other resource files: '%s'"
                .formatted(resourceFile, alreadyExistLines));
    }
}
