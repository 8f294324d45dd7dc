/*
 * Builds StringSubstitutor instances whose ${...} placeholders resolve to a root directory,
 * transition, step and command ids, and plugin data and script directories. All overloads funnel
 * into the seven-argument method, filling absent ids and directories with null and absent extra
 * values with an empty map. getPath then joins a directory and file name and resolves placeholders
 * in the result.
 */
package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class PathUtils {

  /**
   * Placeholder keys used inside ${...}; only six of them are filled in by the substitutor factory
   * below.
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
     * The key text exactly as written between ${ and } in a path template.
     */
    public final String name;

    private PathVariables(String name) {
      this.name = name;
    }
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir,
      Transition transition) {
    return getPathVariableSubstitutor(am2cmRootDir, transition, Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir,
      Transition transition, Map<String, String> additionalValues) {

    // Plugin directories come from the transition's type, so a transition without a type or plugin
    // cannot reach the delegate call.
    TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
    String pluginDataDir = transitionPlugin.getDataDir();
    String pluginScriptDir = transitionPlugin.getScriptDir();

    return PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId(), pluginDataDir,
        pluginScriptDir, additionalValues);
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir) {
    // Transition, step and command ids are all null here, so their placeholders resolve to the
    // text null.
    return getPathVariableSubstitutor(am2cmRootDir, null, null, null, Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir,
      Map<String, String> additionalValues) {
    return getPathVariableSubstitutor(am2cmRootDir, null, null, null, additionalValues);
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId) {
    return getPathVariableSubstitutor(am2cmRootDir, transitionId, null, null,
        Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      Map<String, String> additionalValues) {
    return getPathVariableSubstitutor(am2cmRootDir, transitionId, null, null, additionalValues);
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      String pluginDataDir, String pluginScriptDir) {
    return getPathVariableSubstitutor(am2cmRootDir, transitionId, pluginDataDir, pluginScriptDir,
        Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      String pluginDataDir, String pluginScriptDir, Map<String, String> additionalValues) {
    // Step and command ids stay null.
    return getPathVariableSubstitutor(am2cmRootDir, transitionId, pluginDataDir, pluginScriptDir,
        null, null, additionalValues);
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      String pluginDataDir, String pluginScriptDir, Long transitionStepId, Long commandId) {
    return getPathVariableSubstitutor(am2cmRootDir, transitionId, pluginDataDir, pluginScriptDir,
        transitionStepId, commandId, Collections.emptyMap());
  }

  public static StringSubstitutor getPathVariableSubstitutor(String am2cmRootDir, Long transitionId,
      String pluginDataDir, String pluginScriptDir, Long transitionStepId, Long commandId,
      Map<String, String> additionalValues) {
    // Copying keeps the caller's map unchanged, and because the fixed keys are put afterwards they
    // override any extra value under the same key.
    Map<String, String> values =new HashMap<>(additionalValues);
    values.put(PathVariables.AM2CM_ROOT.name, am2cmRootDir);
    // String.valueOf turns a null id into the four letters null, so ${transitionId} becomes null
    // rather than staying unresolved.
    values.put(PathVariables.TRANSITION_ID.name, String.valueOf(transitionId));
    values.put(PathVariables.TRANSITION_STEP_ID.name, String.valueOf(transitionStepId));
    values.put(PathVariables.COMMAND_ID.name, String.valueOf(commandId));
    // A null directory is stored as a null value, and the substitutor leaves ${pluginDataDir}
    // unreplaced in that case.
    values.put(PathVariables.PLUGIN_DATA_DIR.name, pluginDataDir);
    values.put(PathVariables.PLUGIN_SCRIPT_DIR.name, pluginScriptDir);
    StringSubstitutor pathVariableSubstitutor = new StringSubstitutor(values);
    return pathVariableSubstitutor;
  }

  /**
   * Paths.get joins with the platform separator before substitution, so with AM2CM_ROOT set to
   * /opt, ${AM2CM_ROOT}/data plus x.json yields /opt/data/x.json.
   */
  public static String getPath(StringSubstitutor substitutor, String path, String fileName) {
    return substitutor.replace(Paths.get(path, fileName));
  }

}
