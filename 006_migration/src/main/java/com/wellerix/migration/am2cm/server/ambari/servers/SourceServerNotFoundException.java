/*
 * Thrown when a source server lookup fails; the id form names the missing server in the message.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceServerNotFoundException extends NotFoundException {

  public SourceServerNotFoundException() {
    super("Source server not found!");
  }

  public SourceServerNotFoundException(Long sourceServerId) {
    super(String.format("Source server (id: %d) not found!", sourceServerId));
  }
}
