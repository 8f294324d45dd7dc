/*
 * Not-found error for target servers, with a fixed message or with the id formatted in, so id 7
 * gives "Target server (id: 7) not found!".
 */
package com.wellerix.migration.cma.core.targets.servers;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TargetServerNotFoundException extends NotFoundException {
    public TargetServerNotFoundException() {
        super("Target server not found!!");
    }

    public TargetServerNotFoundException(Long targetServerId) {
        super("Target server (id: %d) not found!".formatted(targetServerId));
    }
}
