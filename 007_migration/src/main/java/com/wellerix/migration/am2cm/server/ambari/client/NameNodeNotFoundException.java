/*
 * Not-found exception whose fixed message says no host has a NameNode. It takes no arguments.
 */
package com.wellerix.migration.am2cm.server.ambari.client;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;

public class NameNodeNotFoundException extends NotFoundException {

  private static final String ERROR_MSG = "There is no Namenode on any host!!";

  public NameNodeNotFoundException() {
    super(ERROR_MSG);
  }

}
