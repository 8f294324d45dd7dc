/*
 * Names the kinds of server-sent events, each paired with a lowercase hyphenated string that
 * getValue returns.
 */
package com.wellerix.migration.cma.commons.sse;

public enum EventType {

    TRANSITION_CREATION_EVENT("transition-creation-event"),
    TRANSITION_NAME_CHANGED_EVENT("transition-name-changed-event"),
    /**
     * The string drops the -event suffix the other constants carry.
     */
    TRANSITION_CONFIG_GENERATION_EVENT("transition-config-generation"),
    STATE_EVENT("state-event");


    public final String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
