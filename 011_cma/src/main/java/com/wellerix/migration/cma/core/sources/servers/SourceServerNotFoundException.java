/*
 * NotFoundException subtype for source servers, with either a generic message or one that embeds
 * the missing id, e.g. 7 gives "Source server (id: 7) not found!".
 */
package com.wellerix.migration.cma.core.sources.servers;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceServerNotFoundException extends NotFoundException {

    public SourceServerNotFoundException() {
        super("Source server not found!");
    }

    public SourceServerNotFoundException(Long sourceServerId) {
        super("Source server (id: %d) not found!".formatted(sourceServerId));
    }
}
