/*
 * Builds a StringSubstitutor that fills ${...} placeholders in path templates with the root
 * directory and the transition, step and command ids.
 */
package com.wellerix.migration.am2cm.server.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class PathUtils {

    /**
     * Each constant's name field is the placeholder key used in templates;
     * getPathVariableSubstitutor supplies values only for the last four.
     */
    public enum PathVariables {

        PATH_TO_AM2CM_INVENTORY_INI("path-to-am2cm-inventory-ini"),
        PATH_TO_AM2CM_ANSIBLE("path-to-am2cm-ansible"),
        PATH_TO_AM2CM_EXTRA_VARS_JSON("path-to-am2cm-extra-vars-json"),

        AM2CM_ROOT("AM2CM_ROOT"),
        TRANSITION_ID("transitionId"),
        TRANSITION_STEP_ID("transitionStepId"),
        COMMAND_ID("commandId");

        public final String name;

        PathVariables(String name) {

            this.name = name;
        }
    }

    /**
     * Returns a StringSubstitutor initialized with the provided parameters.
     */
    public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId) {

        // Step and command ids are passed as null here, so their placeholders resolve to the text
        // "null".
        return getPathVariableSubstitutor(am2cmRootDir, transitionId, null, null);
    }

    /**
     * Returns a StringSubstitutor initialized with the provided parameters.
     */
    public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId, Long transitionStepId, Long commandId) {

        Map<String, String> values = new HashMap<>();
        values.put(PathVariables.AM2CM_ROOT.name, am2cmRootDir);
        // For example, a transitionId of 42 replaces ${transitionId} with "42".
        values.put(PathVariables.TRANSITION_ID.name, String.valueOf(transitionId));
        values.put(PathVariables.TRANSITION_STEP_ID.name, String.valueOf(transitionStepId));
        values.put(PathVariables.COMMAND_ID.name, String.valueOf(commandId));

        return new StringSubstitutor(values);
    }

}
