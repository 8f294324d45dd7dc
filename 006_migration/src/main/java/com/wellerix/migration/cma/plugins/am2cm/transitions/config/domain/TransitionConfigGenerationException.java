/*
 * API error raised when config summary generation fails, carrying either a general message that
 * points at Ambari access or a message that names the summary type.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class TransitionConfigGenerationException extends ApiException {


    public TransitionConfigGenerationException() {
        super("An error occurred during the config summary generation, please check if Ambari is still accessible");
    }

    public TransitionConfigGenerationException(String configSumType) {
        super(String.format("An error occurred during the %s config summary generation", configSumType));
    }
}
