/*
 * API exception raised when a configuration summary cannot be generated. The no-argument form
 * gives a generic message, and the other form names the summary type that failed.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class TransitionConfigGenerationException extends ApiException {

  private static final String MESSAGE =
      "An error occurred during the config summary generation, please check if Ambari is still accessible";

  private static final String MESSAGE_FORMAT =
      "An error occurred during the %s config summary generation";

  public TransitionConfigGenerationException() {
    super(MESSAGE);
  }

  public TransitionConfigGenerationException(String configSumType) {
    // String.formatted puts configSumType in place of %s, so a null argument appears as the text
    // "null".
    super(MESSAGE_FORMAT.formatted(configSumType));
  }
}
