/*
 * Builds a commons-text StringSubstitutor that holds the placeholder values for one migration run,
 * and uses it to expand placeholders in file paths. Each overload of getPathVariableSubstitutor
 * fills in what it knows and passes nulls down to the six-argument form, which alone builds the
 * value map. The Transition overload reads both plugin directories from the transition's type.
 * getPath joins a directory and a file name and then runs the result through a substitutor.
 */
package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class PathUtils {

    /**
     * Path variables and their placeholder names.
     */
    public enum PathVariables {
        PATH_TO_AM2CM_INVENTORY_INI("path-to-am2cm-inventory-ini"),
        PATH_TO_AM2CM_ANSIBLE("path-to-am2cm-ansible"),
        PATH_TO_AM2CM_EXTRA_VARS_JSON("path-to-am2cm-extra-vars-json"),
        AM2CM_ROOT("AM2CM_ROOT"),
        TRANSITION_ID("transitionId"),
        TRANSITION_STEP_ID("transitionStepId"),
        COMMAND_ID("commandId"),
        PLUGIN_DATA_DIR("pluginDataDir"),
        PLUGIN_SCRIPT_DIR("pluginScriptDir");

        /**
         * Placeholder text, read as a field. It differs from the constant's name() for most
         * entries; for example, TRANSITION_ID has the name "transitionId".
         */
        public final String name;

        PathVariables(String name) {
            this.name = name;
        }
    }

    public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir,
                                                               Transition transition) {
        // compose variable values
        TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
        String pluginDataDir = transitionPlugin.getDataDir();
        String pluginScriptDir = transitionPlugin.getScriptDir();

        // Step id and command id stay null here, so their placeholders expand to the text "null".
        return PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId(),
                pluginDataDir, pluginScriptDir);
    }

    public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir) {
        return getPathVariableSubstitutor(am2cmRootDir, null, null, null);
    }

    public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir,
                                                               Long transitionId) {
        return getPathVariableSubstitutor(am2cmRootDir, transitionId, null, null);
    }

    public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir,
                                                               Long transitionId,
                                                               String pluginDataDir,
                                                               String pluginScriptDir) {
        return getPathVariableSubstitutor(am2cmRootDir, transitionId, pluginDataDir, pluginScriptDir,
                null, null);
    }

    public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir,
                                                               Long transitionId,
                                                               String pluginDataDir,
                                                               String pluginScriptDir,
                                                               Long transitionStepId,
                                                               Long commandId) {
        // compose variable values
        final Map<String,String> valueMap = new HashMap<>();
        // Only these six names get entries. The three path-to-am2cm-* placeholders are not in this
        // map, so this substitutor leaves them as they are.
        valueMap.put(PathVariables.AM2CM_ROOT.name, am2cmRootDir);
        // String.valueOf on a null Long yields "null". A missing id therefore still gets an entry,
        // and ${transitionId} expands to that literal text instead of staying unchanged.
        valueMap.put(PathVariables.TRANSITION_ID.name, String.valueOf(transitionId));
        valueMap.put(PathVariables.TRANSITION_STEP_ID.name, String.valueOf(transitionStepId));
        valueMap.put(PathVariables.COMMAND_ID.name, String.valueOf(commandId));
        // The plugin directories go in as given. A null value leaves the variable unresolved, so
        // its placeholder stays in the output.
        valueMap.put(PathVariables.PLUGIN_DATA_DIR.name, pluginDataDir);
        valueMap.put(PathVariables.PLUGIN_SCRIPT_DIR.name, pluginScriptDir);

        return new StringSubstitutor(valueMap);
    }

    /**
     * Replaces the path variables with real values.
     * @param substitutor the variable substitutor
     * @return real path value
     */
    public static String getPath(StringSubstitutor substitutor, String path, String fileName) {
        // Joining happens before substitution, so placeholders in either part are expanded. For
        // example, path "${AM2CM_ROOT}/data", file "run.log" and root "/opt/am2cm" give
        // "/opt/am2cm/data/run.log" on a Unix file system.
        return substitutor.replace(Paths.get(path, fileName));
    }
}
