/*
 * Not-found error for target servers, with an optional id in the message; source-server lookup
 * throws the no-id form, which the resource turns into HTTP 400.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

/**
 * Thrown if the target server is not found.
 */
public class TargetServerNotFoundException extends NotFoundException {
  public TargetServerNotFoundException() {
    super("Target server not found!!");
  }

  public TargetServerNotFoundException(Long targetServerId) {
    super(String.format("Target server (id: %d) not found!", targetServerId));
  }
}
