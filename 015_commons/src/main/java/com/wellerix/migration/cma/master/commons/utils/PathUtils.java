/*
 * Builds file-system paths and URIs: it hashes path strings, fills "${name}" placeholders in path
 * templates, joins and normalizes local paths, and rewrites storage URIs by dropping the scheme
 * and authority or by adding an HDFS namespace. Every getPathVariableSubstitutor overload passes
 * its arguments down to the seven-argument one. That method builds the placeholder map, whose keys
 * come from PathVariables. Callers then hand the returned StringSubstitutor to getPath to resolve
 * a directory and file name. All members are static and keep no mutable state.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FileSystemProtocol;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;

import static java.util.Collections.emptyMap;

@Slf4j
public class PathUtils {
    private static final Pattern HDFS_WITH_NAMESPACE = Pattern.compile("^hdfs://[^/]+:[0-9]+/.*");
    /**
     * Hash a string using SHA-256 and return the result as a hex string
     * @param path the string to hash
     * @return the hex string of the hash
     */
    public static String hashPath(String path) {
        if (path == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Hashing the UTF-8 bytes means the same text gives the same 64-character lowercase
            // hex string on any platform.
            byte[] hash = digest.digest(path.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this branch is not expected to
            // run.
            throw new IllegalStateException("SHA-256 algorithm not available", e);
        }
    }

    /**
     * Names the placeholders a path template may use; value is the text written between "${" and
     * "}", for example ${cma.home} or ${transitionId}. Lombok generates the constructor that sets
     * value.
     */
    @RequiredArgsConstructor
    public enum PathVariables {
        // ansible shared
        PATH_TO_AM2CM_INVENTORY_INI("path-to-am2cm-inventory-ini"),
        PATH_TO_AM2CM_ANSIBLE("path-to-am2cm-ansible"),
        PATH_TO_AM2CM_EXTRA_VARS_JSON("path-to-am2cm-extra-vars-json"),
        CMA_HOME("cma.home"),
        TRANSITION_ID("transitionId"),
        TRANSITION_STEP_ID("transitionStepId"),
        COMMAND_ID("commandId"),
        PLUGIN_DATA_DIR ("pluginDataDir"),
        PLUGIN_SCRIPT_DIR ("pluginScriptDir"),
        // gather-facts
        PATH_TO_SOURCE_INVENTORY_INI("path-to-source-inventory-ini"),
        PATH_TO_SOURCE_ANSIBLE("path-to-source-ansible"),
        PATH_TO_SOURCE_EXTRA_VARS_JSON("path-to-source-extra-vars-json"),
        SOURCE_ID("sourceId"),
        SOURCE_COMMAND_EXECUTION_ID("sourceCommandExecutionId"),
        // checks
        TARGET_ID("targetId"),
        TARGET_COMMAND_EXECUTION_ID("targetCommandExecutionId"),
        CLUSTER_ID("clusterId"),
        CLUSTER_COMMAND_EXECUTION_ID("clusterCommandExecutionId"),
        TAGS("tags"),
        ANSIBLE_DIR_NAME("ansible.dir.name"),

        ;
        public final String value;
    }

    public static StringSubstitutor getPathVariableSubstitutor(String cmaHomeDir,
                                                               Transition transition) {
        return PathUtils.getPathVariableSubstitutor(cmaHomeDir, transition, emptyMap());
    }

    /**
     * Reads the plugin data and script directories from the transition's type, so the type and its
     * plugin must be set. Step and command ids are passed as null and resolve to the text "null".
     */
    public static StringSubstitutor getPathVariableSubstitutor(String cmaHomeDir,
                                                               Transition transition,
                                                               Map<String, String> additionalValues) {
        TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
        String pluginDataDir = transitionPlugin.getDataDir();
        String pluginScriptDir = transitionPlugin.getScriptDir();
        return PathUtils.getPathVariableSubstitutor(
                cmaHomeDir,
                transition.getId(),
                pluginDataDir,
                pluginScriptDir,
                additionalValues);
    }

    /**
     * Only cma.home gets a real value here; the id keys resolve to the text "null" and the plugin
     * directory keys map to null.
     */
    public static StringSubstitutor getPathVariableSubstitutor(String cmaHomeDir) {
        return getPathVariableSubstitutor(cmaHomeDir, null, null, null, emptyMap());
    }

    public static StringSubstitutor getPathVariableSubstitutor(
            String cmaHomeDir, Map<String, String> additionalValues) {
        return getPathVariableSubstitutor(cmaHomeDir, null, null, null, additionalValues);
    }

    /**
     * Adds sourceId, taken from the cluster key's toString form, on top of cma.home.
     */
    public static StringSubstitutor getPathVariableSubstitutor(
            String cmaHomeDir, ManagedClusterPK managedClusterId) {
        return getPathVariableSubstitutor(cmaHomeDir, null, null, null,
                Map.of(PathVariables.SOURCE_ID.value, managedClusterId.toString()));
    }

    public static StringSubstitutor getPathVariableSubstitutor(String cmaHomeDir, Long transitionId) {
        return getPathVariableSubstitutor(cmaHomeDir, transitionId, null, null, emptyMap());
    }

    public static StringSubstitutor getPathVariableSubstitutor(
            String cmaHomeDir, Long transitionId, Map<String, String> additionalValues) {
        return getPathVariableSubstitutor(cmaHomeDir, transitionId, null, null, additionalValues);
    }

    public static StringSubstitutor getPathVariableSubstitutor(
            String cmaHomeDir, Long transitionId, String pluginDataDir, String pluginScriptDir) {
        return getPathVariableSubstitutor(
                cmaHomeDir, transitionId, pluginDataDir, pluginScriptDir, emptyMap());
    }

    public static StringSubstitutor getPathVariableSubstitutor(
            String cmaHomeDir, Long transitionId, String pluginDataDir, String pluginScriptDir,
            Map<String, String> additionalValues) {
        return getPathVariableSubstitutor(
                cmaHomeDir, transitionId, pluginDataDir, pluginScriptDir, null, null, additionalValues);
    }

    public static StringSubstitutor getPathVariableSubstitutor(
            String cmaHomeDir, Long transitionId, String pluginDataDir, String pluginScriptDir,
            Long transitionStepId, Long commandId) {
        return getPathVariableSubstitutor(
                cmaHomeDir, transitionId, pluginDataDir, pluginScriptDir,
                transitionStepId, commandId, emptyMap());
    }
    /**
     * Copies additionalValues first and then puts the built-in keys, so a caller entry with a
     * built-in name such as transitionId is overwritten. String.valueOf turns a null id into the
     * text "null". Example: with cmaHomeDir /opt/cma and transitionId 7, the template
     * "${cma.home}/data/${transitionId}" resolves to /opt/cma/data/7.
     */
    public static StringSubstitutor getPathVariableSubstitutor(
            String cmaHomeDir, Long transitionId, String pluginDataDir, String pluginScriptDir,
            Long transitionStepId, Long commandId, Map<String, String> additionalValues) {
        Map<String, String> values = new HashMap<>(additionalValues);
        values.put(PathVariables.CMA_HOME.value, cmaHomeDir);
        values.put(PathVariables.TRANSITION_ID.value, String.valueOf(transitionId));
        values.put(PathVariables.TRANSITION_STEP_ID.value, String.valueOf(transitionStepId));
        values.put(PathVariables.COMMAND_ID.value, String.valueOf(commandId));
        values.put(PathVariables.PLUGIN_DATA_DIR.value, pluginDataDir);
        values.put(PathVariables.PLUGIN_SCRIPT_DIR.value, pluginScriptDir);
        return new StringSubstitutor(values);
    }

    /**
     * Joins path and fileName with the platform separator, then fills placeholders in the joined
     * text; "${cma.home}/conf" and "a.ini" become /opt/cma/conf/a.ini when cma.home is /opt/cma.
     */
    public static String getPath(StringSubstitutor substitutor, String path, String fileName) {
        return substitutor.replace(Path.of(path, fileName));
    }

    /**
     * Returns the full path if it exists, null otherwise.
     */
    public static String getPath(String basePath, String path) {
        return getPath(basePath, path, false);
    }

    /**
     * Returns the full path if it exists (unless skipPathCheck == true), null otherwise.
     */
    public static String getPath(String basePath, String path, boolean skipPathCheck) {
        // normalize() drops "." and resolves ".." segments, so base /opt/cma with path a/../b
        // gives /opt/cma/b; the existence check runs on that result.
        Path normalized = Path.of(basePath, path).normalize();
        if(!skipPathCheck && !Files.exists(normalized)) {
            LOGGER.trace("Path does not exist: {}", normalized);
            return null;
        }
        return normalized.toString();
    }

    public static String extractPathFromUri(String uri) {
        if (uri == null) {
            return null;
        }
        if (uri.startsWith("ofs://")) {
            return uri.replaceFirst("^ofs://[^/]+/[^/]+/[^/]+", "");
        }
        if (uri.matches("^[a-zA-Z0-9]+://[^/]+:[0-9]+/.*")) {
            return uri.replaceFirst("^[a-zA-Z0-9]+://[^/]+", "");
        }
        if (uri.startsWith("hdfs://")) {
            return uri.replaceFirst("^hdfs://(?=/)", "");
        }
        return uri.replaceFirst("^[a-zA-Z0-9]+://[^/]+", "");
    }

    /**
     * Removes every occurrence of the first prefix of fsProtocol that appears in path, and tries
     * no later prefix after that. A null or blank path, or one containing none of the prefixes, is
     * returned unchanged.
     */
    public static String getPathWithoutProtocol(String path, FileSystemProtocol fsProtocol) {
        if (fsProtocol == null) {
            throw new IllegalArgumentException("fsProtocol cannot be null");
        }
        if (!StringUtils.isBlank(path)) {
            for (String prefix : fsProtocol.getPrefixes()) {
                String newPath = StringUtils.replace(path, prefix, "");
                if (!Objects.equals(newPath, path)) {
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("Removed FS protocol from path: {} -> {} ", path, newPath);
                    }
                    return newPath;
                }
            }
        }
        return path;
    }


    public static String prependHdfsNamespace(String locationUri, String hdfsNamespace) {
        if (!locationUri.startsWith("hdfs://")) {
            return locationUri;
        }

        if (locationUri.startsWith(hdfsNamespace)) {
            return locationUri;
        }

        if (HDFS_WITH_NAMESPACE.matcher(locationUri).matches()) {
            return locationUri;
        }

        String path = locationUri.substring("hdfs://".length());
        
        if (path.startsWith("/")) {
            return hdfsNamespace + path;
        } else {
            return hdfsNamespace + "/" + path;
        }
    }
}
