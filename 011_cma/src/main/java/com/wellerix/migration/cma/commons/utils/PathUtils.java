/*
 * Builds Apache Commons Text substitutors that resolve ${name} placeholders in path templates.
 * Every overload funnels into the seven-argument variant. That variant copies the additional
 * values and then overwrites them with the root dir, transition, step and command IDs, and plugin
 * data and script dirs, so those six keys beat caller-supplied entries of the same name. The
 * Transition overload reads both plugin dirs from the transition type's plugin. getPath joins a
 * directory and file name, then substitutes.
 */
package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

/**
 * Util class for path handling.
 */
public class PathUtils {

  /**
   * Templates use the name field, not the constant name. Only AM2CM_ROOT, TRANSITION_ID,
   * TRANSITION_STEP_ID, COMMAND_ID, PLUGIN_DATA_DIR and PLUGIN_SCRIPT_DIR are filled in here; the
   * other keys must be passed through additionalValues.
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
    PLUGIN_SCRIPT_DIR("pluginScriptDir"),
    PATH_TO_SOURCE_INVENTORY_INI("path-to-source-inventory-ini"),
    PATH_TO_SOURCE_ANSIBLE("path-to-source-ansible"),
    PATH_TO_SOURCE_EXTRA_VARS_JSON("path-to-source-extra-vars-json"),
    SOURCE_ID("sourceId"),
    SOURCE_COMMAND_EXECUTION_ID("sourceCommandExecutionId"),
    TARGET_ID("targetId"),
    TARGET_COMMAND_EXECUTION_ID("targetCommandExecutionId");
    /**
     * Callers read PathVariables.X.name to get the placeholder key.
     */
    public final String name;

    PathVariables(String name) {
      this.name = name;
    }
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir,
                                                             Transition transition) {
    return getPathVariableSubstitutor(am2cmRootDir, transition, Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir,
                                                             Transition transition,
                                                             Map<String, String> additionalValues) {
    // The transition must have a type with a plugin; a null at either step fails here with a
    // NullPointerException.
    TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
    String pluginDataDir = transitionPlugin.getDataDir();
    String pluginScriptDir = transitionPlugin.getScriptDir();

    return getPathVariableSubstitutor(am2cmRootDir, transition.getId(),
        pluginDataDir, pluginScriptDir, additionalValues);
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir) {
    // Without transition context the three ID keys map to the text "null" and both plugin dir keys
    // map to null.
    return getPathVariableSubstitutor(am2cmRootDir, null, null,
        null, Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Map<String, String> additionalValues) {
    return getPathVariableSubstitutor(am2cmRootDir, null, null,
        null, additionalValues);
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId) {
    return getPathVariableSubstitutor(am2cmRootDir, transitionId, null, null,
        Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      Map<String, String> additionalValues) {
    return getPathVariableSubstitutor(am2cmRootDir, transitionId, null, null,
        additionalValues);
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      String pluginDataDir, String pluginScriptDir) {
      return getPathVariableSubstitutor(am2cmRootDir, transitionId, pluginDataDir, pluginScriptDir, Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      String pluginDataDir, String pluginScriptDir, Map<String, String> additionalValues) {
    return getPathVariableSubstitutor(am2cmRootDir, transitionId, pluginDataDir, pluginScriptDir,
        null, null, additionalValues);
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      String pluginDataDir, String pluginScriptDir, Long transitionStepId, Long commandId) {
    return getPathVariableSubstitutor(am2cmRootDir, transitionId, pluginDataDir, pluginScriptDir,
        transitionStepId, commandId, Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      String pluginDataDir, String pluginScriptDir, Long transitionStepId, Long commandId, Map<String, String> additionalValues) {
    // Copying leaves the caller's map untouched and allows immutable maps such as
    // Collections.emptyMap(); a null map throws here.
    Map<String, String> values = new HashMap<>(additionalValues);
    values.put(PathVariables.AM2CM_ROOT.name, am2cmRootDir);
    // String.valueOf turns a null ID into the literal "null", so ${transitionId} resolves to
    // "null" rather than staying as written; transitionId 42 gives "42".
    values.put(PathVariables.TRANSITION_ID.name, String.valueOf(transitionId));
    values.put(PathVariables.TRANSITION_STEP_ID.name, String.valueOf(transitionStepId));
    values.put(PathVariables.COMMAND_ID.name, String.valueOf(commandId));
    // A null dir is stored as a null entry, which the map lookup treats as unresolved, leaving
    // ${pluginDataDir} unchanged in the output.
    values.put(PathVariables.PLUGIN_DATA_DIR.name, pluginDataDir);
    values.put(PathVariables.PLUGIN_SCRIPT_DIR.name, pluginScriptDir);

    return new StringSubstitutor(values);
  }
  
  /**
   * Path.of joins with the platform separator before substitution; "${AM2CM_ROOT}/data" and
   * "out.json" with root "/opt/am2cm" give "/opt/am2cm/data/out.json" on Unix.
   */
  public static String getPath(StringSubstitutor substitutor, String path, String fileName) {
    return substitutor.replace(Path.of(path, fileName));
  }
  
}
