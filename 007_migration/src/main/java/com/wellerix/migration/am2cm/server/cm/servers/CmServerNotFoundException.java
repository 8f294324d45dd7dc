/*
 * Not-found error for CM servers, either with a generic message or with one naming the missing id.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;

public class CmServerNotFoundException extends NotFoundException {

    public CmServerNotFoundException() {
        super("Cm server not found!!");
    }

    public CmServerNotFoundException(Long cmServerId) {
        super(String.format("Cm server (id: %d) not found!", cmServerId));
    }
}
