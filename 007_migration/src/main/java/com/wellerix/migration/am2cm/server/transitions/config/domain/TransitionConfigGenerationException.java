/*
 * Failure raised while config summaries are generated, with a general message or one naming the
 * summary type.
 */
package com.wellerix.migration.am2cm.server.transitions.config.domain;

import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;

/**
 * Exception thrown during the config summary generation process.
 */
public class TransitionConfigGenerationException extends ApiException {

  public TransitionConfigGenerationException() {
    super("An error occurred during the config summary generation, please check if Ambari is still accessible");
  }

  /**
   * For example, passing "service" gives "An error occurred during the service config summary
   * generation".
   */
  public TransitionConfigGenerationException(String configSumType) {
    super(String.format("An error occurred during the %s config summary generation", configSumType));
  }
}
