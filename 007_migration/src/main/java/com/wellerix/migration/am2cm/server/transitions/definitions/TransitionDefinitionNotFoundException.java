package com.wellerix.migration.am2cm.server.transitions.definitions;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;

/**
 * Exception indicating that no transition definition is found for a given source version
 */
public class TransitionDefinitionNotFoundException extends NotFoundException {

  /**
   * Thrown both when no definition matches and when the definition file cannot be read, so the
   * message names only the source version.
   */
  public TransitionDefinitionNotFoundException(String sourceVersion) {
    super(String.format("TransitionDefinition not found for sourceVersion %s!!", sourceVersion));
  }

}
