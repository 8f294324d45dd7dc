/*
 * Enumerates server-sent event kinds, each constant carrying a fixed string exposed both through
 * the public value field and through getValue.
 */
package com.wellerix.migration.cma.commons.sse;

public enum EventType {
  TRANSITION_CREATION_EVENT("transition-creation-event"),
  TRANSITION_NAME_CHANGED_EVENT("transition-name-changed-event"),
  TRANSITION_CONFIG_GENERATION_EVENT("transition-config-generation"),
  TRANSITION_STATE_EVENT("state-event"),
  SOURCE_COMMAND_EXECUTION_STATE_EVENT("source-command-execution-state-event"),
  SOURCE_COMMAND_SETTING_EVALUATION_ERROR("source-command-setting-evaluation-error"),
  SOURCE_SERVICE_VERSION_UPDATED("source-services-version-updated"),

  TARGET_COMMAND_EXECUTION_STATE_EVENT("target-command-execution-state-event"),
  TARGET_SERVICE_VERSION_UPDATED("target-services-version-updated");
    
    /**
     * The string does not always mirror the constant name, e.g. TRANSITION_STATE_EVENT holds
     * state-event and TRANSITION_CONFIG_GENERATION_EVENT has no -event suffix.
     */
    public final String value;

    private EventType(String value) {
        this.value = value;
    }
    
    public String getValue() {
      return value;
    }
}
