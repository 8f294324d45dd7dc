/*
 * Builds the targetVersionVars map. Each known target version, optionally limited to one
 * transition type, is stored under its version string as a nested map of its attributes. The
 * default version for that transition type is then added again under the key "default".
 * toKeyValueVar does the per-version conversion for both steps.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.targets.TargetVersion;
import com.wellerix.migration.cma.master.commons.targets.TargetVersionNotFoundException;
import com.wellerix.migration.cma.master.commons.targets.TargetVersionProvider;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetVersionVarContext extends KeyValueVarContext {

    public static final String VERSION = "version";
    public static final String VERSION_TO_DISPLAY = "versionToDisplay";
    public static final String FULL_VERSION = "fullVersion";
    public static final String GPL_VERSION = "gplVersion";
    public static final String CLUSTER_MANAGER_VERSION = "clusterManagerVersion";
    public static final String TRANSITION_TYPES = "transitionTypes";
    public static final String CLUSTER_MANAGER_REPO_BASE_URL = "clusterManagerRepoBaseUrl";
    public static final String CLUSTER_REPO_URL = "clusterRepoUrl";
    public static final String IS_DEFAULT = "isDefault";
    public static final String MIN_SOURCE_RUNTIME_VERSIONS = "minSourceRuntimeVersions";
    private static final Logger LOGGER = LoggerFactory.getLogger(TargetVersionVarContext.class);

    public TargetVersionVarContext(TargetVersionProvider targetVersionProvider, TransitionTypes transitionTypeId) {
        super(
            targetVersionProvider.getTargetVersions().stream()
                .filter(targetVersion -> transitionTypeId == null || Arrays.asList(targetVersion.getTransitionTypes()).contains(transitionTypeId))
                .map(TargetVersionVarContext::toKeyValueVar)
                .collect(Collectors.toMap(
                    Pair::getKey,
                    Pair::getValue)));

        // The default entry is put after the super call, so a version whose version string is
        // literally "default" is replaced by it. If no default is found, the exception is logged
        // and the map simply has no "default" key; construction still succeeds.
        try {
            Pair<String, Object> keyValueVar = toKeyValueVar("default", targetVersionProvider.getDefaultTargetVersion(transitionTypeId));
            this.put(keyValueVar.getKey(), keyValueVar.getValue());
        } catch (TargetVersionNotFoundException targetVersionNotFoundException) {
            LOGGER.error("An error occurred while getting the default TargetVersion for transitionType {}", transitionTypeId, targetVersionNotFoundException);
        }
    }

    public static Pair<String, Object> toKeyValueVar(TargetVersion targetVersion) {
        return toKeyValueVar(targetVersion.getVersion(), targetVersion);
    }

    /**
     * Null attributes are dropped from the nested map so that toMap does not throw, while
     * isDefault is boxed and always present. For example, a version "7.1.9" with no GPL version
     * yields the key "7.1.9" mapped to a nested map without gplVersion.
     */
    public static Pair<String, Object> toKeyValueVar(String key, TargetVersion targetVersion) {
        return Pair.of(
            key,
            Stream.of(
                Pair.of(VERSION, targetVersion.getVersion()),
                Pair.of(VERSION_TO_DISPLAY, targetVersion.getVersionToDisplay()),
                Pair.of(FULL_VERSION, targetVersion.getFullVersion()),
                Pair.of(GPL_VERSION, targetVersion.getGplVersion()),
                Pair.of(CLUSTER_MANAGER_VERSION, targetVersion.getClusterManagerVersion()),
                Pair.of(TRANSITION_TYPES, targetVersion.getTransitionTypes()),
                Pair.of(CLUSTER_MANAGER_REPO_BASE_URL, targetVersion.getClusterManagerRepoBaseUrl()),
                Pair.of(CLUSTER_REPO_URL, targetVersion.getClusterRepoUrl()),
                Pair.of(IS_DEFAULT, Boolean.valueOf(targetVersion.isDefault())),
                Pair.of(MIN_SOURCE_RUNTIME_VERSIONS, targetVersion.getMinSourceRuntimeVersions())
            ).filter(
                    kv -> Objects.nonNull(kv.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
        );
    }

    @Override
    public String getVarName() {
        return "targetVersionVars";
    }
}
